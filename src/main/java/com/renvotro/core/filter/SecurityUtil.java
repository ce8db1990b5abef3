/*
 * Screens request parameter values and Referer headers for the SSO filter, which calls
 * isIllegalReffer and isIllegalRequest on each request. Both checks read the static flag
 * disableSecurityCheck and return false at once while it is true. Otherwise a value is illegal
 * when it contains a blank-delimited and/or, or when removing the sensitive-character pattern
 * shortens it.
 */
package com.renvotro.core.filter;

import common.crms.util.encode.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 请求安全检查工具类。
 */
public class SecurityUtil {

	/**
	 * Initialized to true, so both checks report every request as legal unless this value is
	 * changed.
	 */
	private static boolean disableSecurityCheck=true;//禁止安全检查
	private static final Log log = LogFactory.getLog( SecurityUtil.class );

	/**敏感字符*/		
	private static String illegal_sign = ("\\+|<|>|&|$");		
	/**敏感字符*/		
	private static String illegal_comma = ("'|/|\"");		
	/**敏感字符*/		
	private static String illegal_sqlDanger = (".*\\p{Blank}+[aA][nN][dD]\\p{Blank}+.*|.*\\p{Blank}+[oO][Rr]\\p{Blank}+.*");		
	/**敏感字符*/		
	private static String illegal_notSafeKeyWord = ("alert\\(|window\\.open\\(");		
	
	/**
	 * Union of the sign, quote and script-keyword patterns; the SQL pattern is kept apart because
	 * it is applied with matches on the whole value instead of being removed.
	 */
	private static String illegalParamValuePattern = illegal_sign+"|"+illegal_comma+"|"+illegal_notSafeKeyWord+"|";
	
	/**
	 * Returns the value with every match removed; null or empty input and any regex failure give
	 * an empty string, since str is only reassigned on success.
	 */
	private static String filterStr( String params ){
		
		String str = "" ;
		try {
			if( !StringUtils.isNotEmpty( params ) ) return str;
			
			str = params.replaceAll( illegalParamValuePattern,"" );
		} catch ( Exception e ) {
			log.error( "敏感字符过滤异常："+e.getMessage(),e );
		}
			
		return str;
	}

	/**
	 * 请求非法检测
	 * @param paramValue
	 * @return true	请求非法
	 */
	public static boolean isIllegalRequest( String paramValue ){
		if (disableSecurityCheck )return false ;
		if(paramValue.matches( illegal_sqlDanger ))return true ;
		String filterStr = filterStr( paramValue );
		// Any removed character changes the length: "a<b" filters to "ab", 2 against 3, so the
		// value is illegal. paramValue must be non-null, since matches is called on it first.
		if( filterStr.length()!=paramValue.length() ){//长度不等,请求非法
			return true;
		}else
			return false ;
	}
	
	/**
	 * 检查非法请求
	 * @param request
	 * @param response
	 * @return true 请求非法
	 */
	public static boolean isIllegalReffer( HttpServletRequest request,HttpServletResponse response ){
		if(disableSecurityCheck )return false ;
		String serverPath = request.getServerName();
		String referer = request.getHeader( "Referer" );
		// Only a substring test: a Referer containing the server name anywhere passes, and a
		// missing or empty Referer also passes.
		if( referer==null || referer.equals("") || referer.indexOf( serverPath )!=-1 ) {
			return false ;
		}else{
			log.error( "illegal reffer:"+referer+" url:"+request.getRequestURL() );
			response.setHeader( "Referer", "" );
			return true ;
		}
	}
	
	
	public static void main( String[] args ) throws UnsupportedEncodingException{
		
		
		System.out.println("00011 and 7659=7659".matches(".*\\p{Blank}+[aA][nN][dD]\\p{Blank}+.*"));
		System.out.println( "00011 and 7659=7659".replaceAll("\\p{Blank}+[aA][nN][dD]\\p{Blank}+","xxx"));
		
		System.out.println( "00011 and 7659=7659"+isIllegalRequest( "00011 and 7659=7659" ));
		
		
		System.out.println( isIllegalRequest( "YWRtaW4jQCNAIzEzNDY5MDI2MjUyMDMjQCNAIzAwMDAwMA==%' and 'f%'='f" ));
		System.out.println( URLDecoder.decode( "YWRtaW4jQCNAIzEzNDY5MDI2MjUyMDMjQCNAIzAwMDAwMA%3D%3D%25%27+and+%27f%25%27%3D%27f" ) );
		String xx = URLDecoder.decode("aHR0cDovLzEwLjE2OC4xNjcuODY6OTA4MC91cHJyLw==#","utf-8");
		System.out.println( xx);
		
		System.out.println(new String(Base64.decode("a%20nd")));
	}
}
