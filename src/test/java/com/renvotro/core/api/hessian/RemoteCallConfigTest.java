/*
 * Tests the frequency-code lookup, the mapping from result status strings to codes and flags, and
 * the start-script generator for both Unix and Windows.
 */
package com.renvotro.core.api.hessian;

import static org.junit.Assert.*;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class RemoteCallConfigTest {

	@Test
	public void frequencyCodesIgnoreCase() throws Exception {
		// Codes match without regard to case: "Day" is accepted and "week" maps to "W".
		assertTrue(UprrApiPropConfig.checkFreq("Day"));
		assertEquals("W", UprrApiPropConfig.getSysFreqCode("week"));
		try {
			UprrApiPropConfig.getSysFreqCode("hour");
			fail();
		} catch (InvalidFreqException e) {
			// The rejection message lists the registered codes: three comma-joined entries, each
			// of them DAY, WEEK or MONTH.
			assertTrue(e.getMessage().contains(UprrApiPropConfig.getRegisterFreq()));
			assertTrue(UprrApiPropConfig.getRegisterFreq().matches("(DAY|WEEK|MONTH)(,(DAY|WEEK|MONTH)){2}"));
		}
	}

	@Test
	public void resultsMapTheirStatusToCodes() {
		// Each status's index in this array is the code it must map to: success 0, fail 1, warning
		// 2, running 3, candidateFail 4.
		String[] statuses = { "success", "fail", "warning", "running", "candidateFail" };
		for (int i = 0; i < statuses.length; i++) {
			RemoteCallResult result = new RemoteCallResult(statuses[i]);
			assertEquals(i, result.getStautsCode());
			assertEquals(i == 0, result.isSuccess());
			assertEquals(i == 1, result.isFail());
			assertEquals(i == 2, result.isWarning());
		}
		// The factory results answer only their own flag.
		assertTrue(RemoteCallResult.getRunningResult().isRunning());
		assertFalse(RemoteCallResult.getRunningResult().isCandidateFail());
		assertTrue(RemoteCallResult.getCandidateFailResult().isCandidateFail());
	}

	@Test
	public void shellGenerateWritesAScriptPerMainClass() throws Exception {
		// Each pair is a script base name and the main class, relative to
		// com.renvotro.core.api.hessian, that the script launches.
		String[][] scripts = { { "etl", "udl.UdlJobRemoteMain" }, { "etl4d", "udl.UdlJobRemote4DMain" },
				{ "reportc", "crms.CrmsTaskRemoteMain" }, { "reports", "crms.CrmsTaskRemoteBatchMain" },
				{ "reports4d", "crms.CrmsTaskRemoteBatch4DMain" }, { "mdr", "mdr.MdrTaskRemoteMain" },
				{ "uob", "mdr.MdrUobOutputRemoteMain" } };
		// Per platform: the name passed to main, the file extension, the line that sets workDir,
		// how workDir is referenced, the classpath separator, the argument prefix and the closing
		// exit line.
		String[][] oses = { { "unix", ".sh", "export workDir=", "$workDir", ":", "$", "exit $?" },
				{ "windows", ".bat", "set workDir=", "%workDir%", ";", "%", "exit %errorlevel%" } };
		for (int o = 0; o < oses.length; o++) {
			String[] os = oses[o];
			ShellGenerate.main(new String[] { os[0], "/opt/app" });
			for (int i = 0; i < scripts.length; i++) {
				// ShellGenerate.main writes into this fixed absolute directory, so the scripts are
				// read back from there, in GBK.
				String script = FileUtils.readFileToString(new File("D:/devWorkspace/workedingWorkspace/core/apitarget/"
						+ scripts[i][0] + os[1]), "gbk");
				String lib = os[4] + os[3] + "/lib/";
				// The first six scripts pass two positional arguments and the last one (uob)
				// passes only one, each followed by two spaces. For example, Unix index 0 gives
				// "$1  $2  ".
				String params = os[5] + "1  " + (i < 6 ? os[5] + "2  " : "");
				assertTrue(script, script.startsWith(os[2] + "/opt/app\n"));
				// The classpath is the four jars, each prefixed by the separator and workDir/lib/,
				// followed by the main class and then its arguments.
				assertTrue(script, script.contains(lib + "spring.jar" + lib + "hessian-3.0.20.jar" + lib
						+ "log4j-1.2.13.jar" + lib + "commons-logging-1.0.4.jar com.renvotro.core.api.hessian."
						+ scripts[i][1] + " " + params + " "));
				assertTrue(script, script.endsWith("\n" + os[6] + "\n"));
			}
		}
	}
}
