/*
 * Holds settings from the Hessian client Spring file in static fields: the frequency-code mapping,
 * the shell template and the result-code mapping. The static block builds the Spring context the
 * first time the class is used, so the container can call the instance setters, which write the
 * shared statics. The static getters depend on that step. Frequency codes match regardless of
 * letter case because keys are stored in upper case.
 */
package com.renvotro.core.api.hessian;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 读取spring配置文件属性
 * 
 */
public class UprrApiPropConfig {
 static{
	/****首先加载hessianclient配置,由spring调用下面的setter,进而使下面的方法可用,注意,使用classpath:方式*/ 
   new FileSystemXmlApplicationContext("classpath:com/renvotro/core/api/hessian/config/remote-service-hessian-client.xml");
 }

	/**
	 * 检查频率码是否已注册(不区分大小写);未注册时抛出异常,并提示当前已注册的频率码.
	 * 
	 * @throws InvalidFreqException
	 */
	public static boolean checkFreq(String mapCode) throws InvalidFreqException {
		// Keys are upper case, so "d" and "D" both match. A null mapCode throws
		// NullPointerException from toUpperCase.
		if (freqCodeMapping.containsKey(mapCode.toUpperCase()))
			return true;
		throw new InvalidFreqException("freqCode:" + mapCode
				+ " is invalid,now registered freqCode::" + getRegisterFreq()
				+ " ,pls check remote-service-hessian-client.xml configNode: freqCodeMapping.");

	}

	/**
	 * 获取已经注册频率
	 */
	public static String getRegisterFreq() {
		Set keySet = freqCodeMapping.keySet();
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String freq = (String) iterator.next();
			// Appends each key and a comma, then drops the final comma. Keys D and M give "D,M" in
			// the map's iteration order, and an empty mapping gives "".
			sb.append(freq).append(',');
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();

	}

	public static String getSysFreqCode(String mapCode)
			throws InvalidFreqException {
		// An unregistered code leaves through the InvalidFreqException thrown by checkFreq.
		if (checkFreq(mapCode.toUpperCase()))
			return (String) freqCodeMapping.get(mapCode.toUpperCase());
		return null;
	}

	public void setFreqCodeMapping(Map freqCodeMapping) {
		// Copies into a new map with upper-cased keys. Keys that differ only in case collapse into
		// one entry, keeping the value put last.
		Map m = new HashMap();
		for (Iterator iterator = freqCodeMapping.keySet().iterator(); iterator
				.hasNext();) {
			String userDefineFreq = (String) iterator.next();
			m.put(userDefineFreq.toUpperCase(), freqCodeMapping
					.get(userDefineFreq));
		}
		// The static fields are declared below the static block without initializers, so values
		// set while that block runs are not reset afterwards.
		UprrApiPropConfig.freqCodeMapping = m;
	}

	/*******************************************************************************************************
	 * here, shell script template for deploying
	 * systems;set this in spring config file for Hessian-client
	 ******************************************************************************************************/
	private static String shellTemplate;

	public static String getShellTemplate() {
		return shellTemplate;
	}

	public void setShellTemplate(String shellTemplate) {
		UprrApiPropConfig.shellTemplate = shellTemplate;
	}

	/**
	 * 注册从springconfig读取的系统调用默认结果码映射
	 */
	private static Map returnCodeMapping;
	/**
	 * user-defined send frequence, keys stored in upper case
	 */
	private static Map freqCodeMapping;

	public void setReturnCodeMapping(Map returnCodeMapping) {
		UprrApiPropConfig.returnCodeMapping = returnCodeMapping;
	}

	public static int getSuccessCode() {
		// The mapped value must be a String of digits. Any other type throws ClassCastException,
		// and a missing key throws NumberFormatException.
		return Integer.parseInt((String) returnCodeMapping.get(RemoteCallResult.RESULT_STATUS_SUCCESS));
	}

	public static int getWarningCode() {
		return Integer.parseInt((String) returnCodeMapping.get(RemoteCallResult.RESULT_STATUS_WARNING));
	}

	public static int getFailCode() {
		return Integer.parseInt((String) returnCodeMapping.get(RemoteCallResult.RESULT_STATUS_FAIL));
	}

	/**
	 * 按调用状态获取对应的结果码
	 */
	public static int getReturnCode(String returnStatus) {
		// Returns the code configured for a status word. An unmapped status throws
		// NumberFormatException, because parseInt receives null.
		return Integer.parseInt((String) returnCodeMapping.get(returnStatus));
	}
}
