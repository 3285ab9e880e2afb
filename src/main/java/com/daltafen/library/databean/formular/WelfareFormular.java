/*
 * Declares the operations a welfare formula object offers its callers: limits and counts, amounts
 * used, employee and date checks, formula text and checks, requisition costs, and a data map read
 * by field name. Callers must handle RemoteException on every method except five declarations near
 * the end. State can be passed in through setInitRecord, which takes a DbRecord, and
 * setRequisitionHistory. getRequisitionHistory returns the same RequisitionHistory type that
 * setRequisitionHistory accepts.
 */
package com.daltafen.library.databean.formular;

import com.daltafen.library.session.DbRecord;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.RequisitionHistory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

public interface WelfareFormular
{
	int getwelfareCount()
		throws RemoteException ;

	double getwelfareLimit()
		throws RemoteException ;

	/**
	 * The Vector parameters in this and the other overloads are raw, so only implementations fix
	 * their element types; getFormulaCost is the one method here that takes typed Vector<String>
	 * lists.
	 */
	double getwelfareLimit( Vector _relation )
		throws RemoteException ;

	double getwelfareLimit( Vector _relation, Vector returnCol )
		throws RemoteException ;

	int getFamilyUsedCount()
		throws RemoteException ;

	double getFamilyUsed()
		throws RemoteException ;

	double getFamilyUsedByRelation( String relation )
		throws RemoteException ;

	int getBudget()
		throws RemoteException ;

	String getYearNow()
		throws RemoteException ;

	boolean getEmpStatus()
		throws RemoteException ;

	boolean getEmpStatus( boolean flag )
		throws RemoteException ;

	double getSumaryOfEmp()
		throws RemoteException ;

	double getSumaryOfEmp( String inOut )
		throws RemoteException ;

	int getYearCountPeople()
		throws RemoteException ;

	int getYearCountPeopleAll()
		throws RemoteException ;

	int getYearCountPeopleAll( String term )
		throws RemoteException ;

	int getCountPeople()
		throws RemoteException ;

	boolean getCompanySupport( double troubleLimitCompany, boolean IsNum )
		throws RemoteException ;

	int getAgeChild1()
		throws RemoteException ;

	int getAgeChild2()
		throws RemoteException ;

	int getAgeChild3()
		throws RemoteException ;

	boolean getCompareDate( String startDate )
		throws RemoteException ;

	String getFormula()
		throws RemoteException ;

	boolean checkFormula()
		throws RemoteException ;

	boolean getWelfareNouse( String welid, String desc )
		throws RemoteException ;

	boolean getUserRank()
		throws RemoteException ;

	boolean isLimit( boolean isYearly )
		throws RemoteException ;

	double getWorkAges()
		throws RemoteException ;

	boolean fixCost()
		throws RemoteException ;

	String getFieldTranfer()
		throws RemoteException ;

	String getFieldTranfer( String field )
		throws RemoteException ;

	double getWorkAges( String employeeid )
		throws RemoteException ;

	/**
	 * This overload adds a flag named nullDatasignify_zero to the one-argument form; the names are
	 * kept as they stand.
	 */
	double getWorkAges( String employeeid, boolean nullDatasignify_zero )
		throws RemoteException ;

	void setInitInquiry() throws RemoteException ;

	void setInitRecord( DbRecord object )
		throws RemoteException ;

	int getFixFormula()
		throws RemoteException ;

	/**
	 * getString has two forms: this one-argument form declares RemoteException, and the
	 * three-argument form at the end takes first and last strings and declares no checked
	 * exception.
	 */
	String getString( String fieldName )
		throws RemoteException ;

	int getTermCount()
		throws RemoteException ;

	/**
	 * This setter and the getter below share the RequisitionHistory type, so a history set here is
	 * the kind of object the getter returns.
	 */
	void setRequisitionHistory( RequisitionHistory recHis )
		throws RemoteException ;

	RequisitionHistory getRequisitionHistory()
		throws RemoteException ;

	double getReqCost()
		throws RemoteException ;

	double getReqCost( Vector fields )
		throws RemoteException ;

	double getReqCost( Vector fieldName, Vector year )
		throws RemoteException ;

	HashMap getHdata()
		throws RemoteException ;

	String getHdata( String fieldname )
		throws RemoteException ;

	double getGroupLimit()
		throws RemoteException ;

	double getBudgetGroup()
		throws RemoteException ;

	double getUsed( String group )
		throws RemoteException ;

	/**
	 * This method and four later declarations declare no checked exception: getSequenceNo(),
	 * getCscCalendar, setSkipYear and the three-argument getString.
	 */
	int getSequenceNo( CscCalendar startDate, int interval, int index )
		;

	Vector getSequenceNo()
		;

	CscCalendar getCscCalendar( String yearString )
		;

	void setSkipYear( boolean isSkip )
		;
	
	/**
	 * Unlike its neighbours, this names java.rmi.RemoteException in full, but it is the same class
	 * as the import above.
	 */
	double getFormulaCost( Vector<String> aField, Vector<String> aSymbol )
		throws java.rmi.RemoteException;

	String getString( String fieldName, String first, String last )
		;
	
}
