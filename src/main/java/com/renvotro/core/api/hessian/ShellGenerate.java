/*
 * Writes one start-up script per remote-call main class by filling the configured template's
 * placeholders. These are the working directory, a library classpath, the main class, positional
 * parameters and exit handling. The parameter count for each class comes from sysParamM and the
 * file name from sysM; only keys of sysParamM are visited. Reading the template first loads
 * UprrApiPropConfig, whose static block builds the Spring client context.
 */
package com.renvotro.core.api.hessian;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 根据shell脚本模板,为各远程调用main class生成对应的shell脚本(unix为.sh,dos为.bat).
 */
public class ShellGenerate {

	/**
	 * Logger for this class
	 */
	private static Logger log;
	static {
		// A missing or unreadable log4j.xml is only reported; the logger below is still obtained.
		try {
			// 关联log4j配置文件
			URL url = ShellGenerate.class
					.getResource("/com/renvotro/core/api/hessian/config/log4j.xml");
			DOMConfigurator.configure(url);
			System.out.println("init success:  associate log4j config file");
		} catch (Exception e) {
			System.err
					.println("未找到log4j.xml或加载发生异常." + e.getMessage());
			e.printStackTrace();
		}
		log = Logger.getLogger(ShellGenerate.class);

	}
	/**
	 * Jar names that getRelyLibDesc joins into the classpath, each under the lib folder of the
	 * working directory.
	 */
	private static String[] lib = new String[]{"spring.jar", "hessian-3.0.20.jar","log4j-1.2.13.jar",
			"commons-logging-1.0.4.jar" };
	// sysParamM: main class -> 脚本参数个数; sysM: main class -> 生成的目标脚本名
	private static Map sysParamM = new HashMap();
	private static Map sysM = new HashMap();
	static {

		// main,参数个数
		sysParamM.put("com.renvotro.core.api.hessian.udl.UdlJobRemoteMain",
				new Integer(2));
		sysParamM.put("com.renvotro.core.api.hessian.udl.UdlJobRemote4DMain",
				new Integer(2));
		sysParamM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemoteMain",
				new Integer(2));
		sysParamM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemoteBatchMain",
				new Integer(2));
		sysParamM.put(
				"com.renvotro.core.api.hessian.crms.CrmsTaskRemoteBatch4DMain",
				new Integer(2));
		sysParamM.put("com.renvotro.core.api.hessian.mdr.MdrTaskRemoteMain",
				new Integer(2));
		sysParamM.put("com.renvotro.core.api.hessian.mdr.MdrUobOutputRemoteMain",
				new Integer(1));
		// main,target
		sysM.put("com.renvotro.core.api.hessian.udl.UdlJobRemoteMain", "etl");
		sysM.put("com.renvotro.core.api.hessian.udl.UdlJobRemote4DMain", "etl4d");
		sysM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemote4DMain",
				"report");
		sysM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemoteMain", "reportc");
		sysM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemoteBatchMain",
				"reports");
		sysM.put("com.renvotro.core.api.hessian.crms.CrmsTaskRemoteBatch4DMain",
				"reports4d");
		sysM.put("com.renvotro.core.api.hessian.mdr.MdrTaskRemoteMain", "mdr");
		sysM.put("com.renvotro.core.api.hessian.mdr.MdrUobOutputRemoteMain", "uob");

	}

	public static void main(String[] args) throws IOException {
		// Two arguments are required: the target system, then the deployment directory written
		// into the script. Only "unix", in any letter case, gives Unix syntax, and every other
		// value gives Windows syntax.
		String deployOs = args[0];
		String deployDir = args[1];
		boolean isDeployUnix = "unix".equalsIgnoreCase(deployOs);
		// 获取shell脚本模板
		String shellTemplate = UprrApiPropConfig.getShellTemplate();
		// 生成脚本的目标路径
		String genTarget = "D:/devWorkspace/workedingWorkspace/core/apitarget/";
		// 为每个main class生成一个脚本
		for (Iterator iterator = sysParamM.keySet().iterator(); iterator
				.hasNext();) {
			String genSysMain = (String) iterator.next();
			int paramNum = ((Integer) sysParamM.get(genSysMain)).intValue();
			if (isDeployUnix) {
				// StringUtils.replace substitutes every occurrence. None of the inserted texts
				// contains a later placeholder, so no step feeds text into another's replacement.
				String us0 = StringUtils.replace(shellTemplate, "$setWorkDir",
						"export workDir=" + deployDir);
				String us1 = StringUtils.replace(us0, "$relyLib",
						getRelyLibDesc(false));
				String us2 = StringUtils.replace(us1, "$main", genSysMain);
				String us3 = StringUtils.replace(us2, "$param",
						getParam(false, paramNum));
				String us4 =StringUtils.replace(us3, "$exitResponse","exit $?");
				String us5 =StringUtils.replace(us4, "$errorCode"," $?");
				System.out.println(us5);
				// The script name comes from sysM; for example, UdlJobRemoteMain becomes etl.sh.
				// Any existing file is removed, and the text is written in GBK.
				File file = new File(genTarget + sysM.get(genSysMain) + ".sh");
				if (file.exists())
					file.delete();
				FileUtils.writeStringToFile(file, us5, "gbk");
			} else {
				String ws0 = StringUtils.replace(shellTemplate, "$setWorkDir",
						"set workDir=" + deployDir);
				String ws1 = StringUtils.replace(ws0, "$relyLib",
						getRelyLibDesc(true));
				String ws2 = StringUtils.replace(ws1, "$main", genSysMain);
				String ws3 = StringUtils.replace(ws2, "$param",
						getParam(true, paramNum));
				String ws4 =StringUtils.replace(ws3, "$exitResponse","exit %errorlevel%");
				String ws5 =StringUtils.replace(ws4, "$errorCode"," %errorlevel%");
				System.out.println(ws5);
				File file = new File(genTarget + sysM.get(genSysMain) + ".bat");
				if (file.exists())
					file.delete();
				FileUtils.writeStringToFile(file, ws5, "gbk");
			}

		}
	}

	/**
	 * Each jar gets its separator in front, so the result starts with one. For Unix it reads
	 * :$workDir/lib/spring.jar:$workDir/lib/..., and Windows uses ; and %workDir%.
	 */
	private static String getRelyLibDesc(boolean isWin) {
		StringBuffer relyLib = new StringBuffer();
		for (int i = 0; i < lib.length; i++) {
			String libPath = (isWin ? "%workDir%" : "$workDir") + "/lib/"
					+ lib[i];
			relyLib.append(isWin ? ";" : ":").append(libPath);
		}
		return relyLib.toString();
	}

	/**
	 * Builds positional references, each followed by two spaces. With 2, Unix gives "$1  $2  " and
	 * Windows gives "%1  %2  "; 0 gives an empty string.
	 */
	private static String getParam(boolean isWin, int paramNum) {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= paramNum; i++) {
			sb.append(isWin ? "%" : "$").append(i).append("  ");
		}
		return sb.toString();
	}
}
