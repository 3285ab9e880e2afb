/*
 * Builds two clock databases, one through the jdbc:standin URL in MSSQLServer mode and one in H2,
 * each with a swipe from yesterday and one from 2000. For each clock it adds a GLOBAL setting
 * naming a config file, checks that a run fails while that file is missing, writes the file and
 * runs the retrieve job again. Each job writes the recent swipes to a dated text file in
 * dirimport, whose content is compared line for line.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** RetrieveSwipeTimeGPF / _OEI pull swipes from a time-clock database into an import file. */
public class RetrieveSwipeTimeTest {

	/** CDate of the clock database (an Access function) */
	public static java.sql.Date cdate(String text) {
		// Registered as the H2 alias CDate, so the OEI queries that call CDate work; Date.valueOf
		// accepts only yyyy-mm-dd text.
		return java.sql.Date.valueOf(text);
	}

	/** adds a GLOBAL setting element to the test's settings file */
	static void setting(TestDb db, String element) throws Exception {
		File f = new File(db.dir, "environment.xml");
		long time = f.lastModified();
		String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		// The element goes in before the first </database>, inside the database element.
		Files.write(f.toPath(), s.replaceFirst("</database>", element + "</database>").getBytes(StandardCharsets.UTF_8));
		// Moving the modification time two seconds past the old value makes the file's time differ
		// even when the rewrite falls within the same second.
		f.setLastModified(time + 2000);
	}

	/** the clock's connection settings, under GLOBAL key name-dir, named there and read by a run before the file is written, which fails for want of it */
	private static void clock(TestDb db, String name, String datasource, HashMap data) throws Exception {
		File cfg = new File(db.dir, name + ".xml");
		setting(db, "<" + name + " dir=\"" + cfg.getPath() + "\"/>");
		data.put("servicename", name);
		// The first run must fail because the config file named in the setting does not exist yet.
		assertThrows(RuntimeException.class, () -> ProcessRunner.run("RetrieveSwipeTime" + name, db.up, data));
		Files.write(cfg.toPath(), ("<CLOCK><DATASOURCE " + datasource + " activetime=\"00:00:00\" sourceswt=\"" + name
				+ "\"/></CLOCK>").getBytes(StandardCharsets.UTF_8));
	}

	private static String output(TestDb db, String name) throws Exception {
		// The file name is the service name, an underscore and today's date as yyyymmdd, under
		// dirimport.
		return new String(Files.readAllBytes(new File(db.dir("dirimport") + name + "_" + new CscCalendar().getYYYYMMDD() + ".txt")
				.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void writesTheRecentClockSwipesForImport() throws Exception {
		try (TestDb db = new TestDb()) {
			// Yesterday's date; the 2000-01-01 rows are old swipes that must not reach the output.
			String day = new CscCalendar().decDate(1).getYYYYMMDD();
			String gpf = "jdbc:standin:file:" + db.dir + "/gpf;MODE=MSSQLServer";
			String oei = "jdbc:h2:file:" + db.dir + "/oei";
			try (Connection g = DriverManager.getConnection(gpf, "sa", ""); Connection o = DriverManager.getConnection(oei);
					Statement gs = g.createStatement(); Statement os = o.createStatement()) {
				gs.execute("create table swipes(emp varchar(10), tm timestamp, card varchar(10), door varchar(10), acc varchar(10))");
				gs.execute("insert into swipes values('E1', '" + day + " 08:30:00', 'C1', 'D1', 'IN'), ('E1', '2000-01-01 08:00:00', 'C1', 'D1', 'IN')");
				os.execute("create alias CDate for \"" + RetrieveSwipeTimeTest.class.getName() + ".cdate\"");
				os.execute("create table dt_user(user_serial varchar(10), user_no varchar(10))");
				os.execute("insert into dt_user values('7', 'E2')");
				os.execute("create table kt_jl(user_serial varchar(10), sj timestamp)");
				os.execute("insert into kt_jl values('7', '" + day + " 17:05:00'), ('7', '2000-01-01 17:00:00')");

				HashMap data = new HashMap();
				data.put("fixstart", "-1");
				clock(db, "GPF", "driver=\"com.daltafen.standin.SqlServerDriver\" url=\"" + gpf + "\" username=\"sa\" password=\"\""
						+ " viewname=\"swipes\" empcol=\"emp\" datecol=\"tm\" cardcol=\"card\" doorcol=\"door\" acccol=\"acc\"", data);
				ProcessRunner.run("RetrieveSwipeTimeGPF", db.up, data);
				// One line per swipe, with employee, card, date, time with a dot, door and access
				// separated by tabs and ending in \r; the 2000 swipe is left out.
				assertEquals("E1\tC1\t" + day + "\t08.30\tD1\tIN\r", output(db, "GPF"));

				data.put("start_date", "-1");
				clock(db, "OEI", "driver=\"org.h2.Driver\" url=\"" + oei + "\" viewname=\"kt_jl\" datecol=\"sj\" cardcol=\"user_serial\"", data);
				ProcessRunner.run("RetrieveSwipeTimeOEI", db.up, data);
				// The OEI line maps user_serial 7 through dt_user to E2 and carries only employee,
				// serial, date and time.
				assertEquals("E2\t7\t" + day + "\t17.05\r", output(db, "OEI"));
			}
		}
	}
}
