/*
 * Runs a table of formula records through a MyFormula script engine and accumulates their numeric
 * results. initValue binds a calendar, the employee and a variable map into the engine.
 * processDocument then takes each record in turn: it evaluates the record's policy script to
 * decide whether the formula applies, runs the formula, and adds any non-zero result under the
 * formula id in the caller's map. Up to three temp-variable directives per record then copy or add
 * that result into the "var" map. The defineVariable overloads and accessors give callers direct
 * access to the engine for extra bindings and results.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.databean.Memployee;
import com.daltafen.library.formula.FormulaString;
import com.daltafen.library.formula.MyFormula;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.MyTreeMap;
import com.daltafen.library.utilities.UProfile;

import java.util.Iterator;

public class CalDocument
{
    private UProfile up = null;
    private MyFormula formula = new MyFormula();
    private boolean chk = false;
    private double result;
    private CscCalendar cs1 = null;
    /**
     * Bound into the engine as "var" by initValue and returned by getFormulaVariable.
     */
    private MyHashMap variable = new MyHashMap();

    public CalDocument()
    {

    }

    public CalDocument(UProfile in_up)
    {
        this.up = in_up;
    }
    public void initValue(Memployee emp)
    {
        try
        {
            cs1 = new CscCalendar();
            formula.defineVariable("cs1", cs1);
            formula.defineVariable("emp", emp);
            formula.defineVariable("result", result);
            formula.defineVariable("chk", chk);
            formula.defineVariable("util", new FormulaString());
            formula.defineVariable("var", variable);
        }
        catch(Exception e)
        {
            MyLog.error(this,e);
        }
    }


    /**
     * Relies on the "var" binding that initValue creates. Returns that temp-variable map, while
     * per-formula results go into the caller's result map. An exception in any record is logged
     * and ends the loop at once, so later records are not evaluated.
     */
    public MyHashMap processDocument(MyTreeMap hFormula, MyHashMap result)
    {
        MyLog.debug(this, "Variable===="+formula.getVariableNames());
        MyHashMap varData = formula.getHashResult("var");
        double resultVar = 0;
        boolean resultCond = false;
        String var = "";
        String cond = "";
        String formulaID = "";
        String hKey = "";
        MyHashMap fRec = new MyHashMap();

        Iterator it = hFormula.keySet().iterator();
        while(it.hasNext())
        {
            resultVar = 0;
            chk = false;
            this.result = 0;
            hKey = it.next().toString().trim();
            fRec = (MyHashMap) hFormula.get(hKey);

            try
            {
                formulaID   = fRec.getString("formulaid");
                // The prefixes reset chk and result inside the engine, so a policy or formula that
                // never assigns them cannot inherit the previous record's values.
                cond = "chk = false;  "+fRec.getString("policy");
                var  = "result = 0;  "+fRec.getString("formula");

                MyHashMap hmVarTmp = new MyHashMap();
                hmVarTmp.put("tempvar01",fRec.getString("tempvar01"));
                hmVarTmp.put("tempvar02",fRec.getString("tempvar02"));
                hmVarTmp.put("tempvar03",fRec.getString("tempvar03"));

                run(cond);
                resultCond = formula.getBooleanResult("chk");

                // A blank policy means the formula always runs; otherwise it runs only when the
                // policy left chk true. In both branches a zero result skips the record without
                // touching either map.
                if(fRec.getString("policy") == null || fRec.getString("policy").equalsIgnoreCase(""))
                {
                    run(var);
                    if(formula.getDoubleResult("result")==0)
                    {
                        MyLog.debug(this,"Formula ID:"+formulaID+"\tResult Condition:"+resultCond+"\tResult Variable:"+resultVar+"\tTemp Variable:"+varData);
                        continue;
                    }
                    resultVar = formula.getDoubleResult("result");
                    result.putToSum(formulaID,resultVar);
                    sumTmpVariable(hmVarTmp,varData,resultVar);
                }
                else
                {
                    if(resultCond)
                    {
                        run(var);
                        if(formula.getDoubleResult("result")==0)
                        {
                            MyLog.debug(this,"Formula ID:"+formulaID+"\tResult Condition:"+resultCond+"\tResult Variable:"+resultVar+"\tTemp Variable:"+varData);
                            continue;
                        }
                        resultVar = formula.getDoubleResult("result");
                        result.putToSum(formulaID,resultVar);
                        sumTmpVariable(hmVarTmp,varData,resultVar);
                    }
                }
                MyLog.debug(this,"Formula ID:"+formulaID+"\tResult Condition:"+resultCond+"\tResult Variable:"+resultVar+"\tTemp Variable:"+varData);
            }
            catch(Exception e)
            {
                MyLog.error(this,e);
                return varData;
            }
        }
        return varData;
    }

    /**
     * Each non-empty directive names a key in the map after a one-character prefix: "+" passes the
     * result to putToSum, and "=" replaces the key with put. For example, tempvar02 "=BASE" with a
     * result of 1200 sets BASE to 1200. Values starting with any other character are ignored.
     */
    private void sumTmpVariable(MyHashMap hmVar,MyHashMap result,double resultVar)
    {
        String key = "";
        String value = "";

        Iterator it = hmVar.keySet().iterator();
        while(it.hasNext())
        {
            key = it.next().toString().trim();
            value = hmVar.getString(key);
            if(!value.equals(""))
            {
                if(value.substring(0,1).equals("+"))
                {
                    result.putToSum(value.substring(1,value.length()),resultVar);
                }
                else if(value.substring(0,1).equals("="))
                {
                    result.put(value.substring(1,value.length()),resultVar);
                }
            }
        }
    }


    /**
     * Returns false without touching the engine for null or empty text, and otherwise true once
     * process returns. Script errors are read afterwards through getErrorMsg.
     */
    public boolean run(String value)
    {
        if(value == null || value.equals("")) return false;
        formula.process(value);
        return true;
    }

    public void defineVariable(String name, Object variable)
    {
        formula.defineVariable(name, variable);
    }

    public void defineVariable(String name, String variable)
    {
        formula.defineVariable(name, variable);
    }

    public void defineVariable(String name, double variable)
    {
        formula.defineVariable(name, variable);
    }

    public void defineVariable(String name, boolean variable)
    {
        formula.defineVariable(name, variable);
    }

    public MyHashMap getFormulaVariable()
    {
        return this.variable;
    }

    public Object getDynamicJavaVariable(String name)
    {
        return formula.getVariable(name);
    }

    public String getErrorMsg()
    {
        return formula.getError();
    }


}
