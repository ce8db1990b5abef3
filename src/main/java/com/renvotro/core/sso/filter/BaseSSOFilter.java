/*
 * Servlet filter that screens each request and then sets up a single-sign-on login taken from a
 * parent system. doFilter runs the Referer and parameter checks from SecurityUtil, then compares
 * the user id held in the session, in a cookie and, on entry requests chosen by the subclass
 * through isSysEntry, in Base64 URL parameters. A mismatch is verified over HTTP by checkUser and
 * settled by the subclass's reLogin. When accessLimit is on, checkPrivs then matches the URI
 * against a privilege map fetched from the parent and cached in the session. Rejections go through
 * faultUser, and init must run first to fill the static flags and the parent URL list.
 */
package com.renvotro.core.sso.filter;

import com.renvotro.core.api.servlet.ServletHelper;
import com.renvotro.core.filter.SecurityUtil;
import com.thoughtworks.xstream.XStream;

import common.core.webservice.UrlConnectService;
import common.crms.util.encode.Base64;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>Description:</p>
 * 	<p>单点登录过滤器,用户单点登录的时候有两种情况。首次登录和cookie过期登录。<br>
 *  	首次登录是由父应用引导进入，父应用通过url重写的get参数把parentUrl和userId传递过来。<br>
 *  	
 *  	其他登录url中没有get参数, 通过cookie中保存的userId和parentUrl进入系统。</p>
  */
public abstract class BaseSSOFilter implements Filter {
	private static Logger log=Logger.getLogger( BaseSSOFilter.class );
	
	public final static String SSO_SESSION_USER_ID = "SSO_SESSION_USER_ID";
	public final static String SSO_COOKIE_USER_ID = "SSO_COOKIE_USER_ID";
	public final static String SSO_COOKIE_PARENT_INNER_URL = "SSO_COOKIE_PARENT_INNER_URL";
	public final static String SSO_COOKIE_PARENT_URL = "SSO_COOKIE_PARENT_URL";
	
	public final static String SSO_SYSTEM_ID = "SSO_SESSION_USER_ID";
	private static boolean oldUsys=false;
	/**
	 * These flags and parentUrls are static, so init of any instance sets them for every instance
	 * of every subclass.
	 */
	private static boolean accessLimit=false;
	/**可信的父系统url(含内网url),init参数parentUrls,逗号分隔.只向这些url检测用户和跳转*/
	private static List parentUrls=new ArrayList();
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}
	
	/**
	 * Used only to dump the whole parameter map into the log when a value is rejected.
	 */
	private static XStream xs=new XStream();
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@SuppressWarnings("unchecked")
	public void doFilter (ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		log.info("reqIng: "+request.getRequestURL()+" user:"+request.getRemoteHost()+" encode:"+request.getCharacterEncoding()+"  params: "+request.getQueryString() );
		
		if(SecurityUtil.isIllegalReffer( request,response ))//非法引用
		{
			faultUser( request,response );
			return ;
		}
		
		//客户端参数值合法检查。
		Map pm = request.getParameterMap();
		for(Iterator iterator=pm.entrySet().iterator();iterator.hasNext();){
			Map.Entry e=(Map.Entry) iterator.next();
			// Only the first value of each parameter is checked; further values of a repeated
			// parameter are not.
			String[] v=(String[]) e.getValue();
			// A passInfo value containing "and" is only logged here; blocking still depends on
			// isIllegalRequest.
			if(e.getKey().equals("passInfo") && v[0].indexOf("and")!=-1)log.error("danger passInfo value:"+v[0]);
			//增加典型合法规则。
			if(request.getRequestURL().toString().matches(".*saveParamConfig\\.action"))continue;
			if(request.getRequestURL().toString().matches(".*paramConfig\\.do"))continue;
			if(SecurityUtil.isIllegalRequest( v[0]) ){
				String xml="";
				try {
					// Serialization failures are ignored and leave xml empty, so the rejection is
					// still logged.
					xml=xs.toXML(pm);
				} catch (Throwable e2) {
				}
				log.error( "illegal requestKey:"+e.getKey()+" ,requestValue:"+v[0]+" url:"+request.getRequestURL() +" requestCompleteParams:"+xml );
				faultUser( request,response );
				return ;
			}
		}
		
		//客户端单点登录验证
		
		
    	String sUserId=getUserIdBySession( request,response );
    	String cUserId=getUserIdByCookie( request );
    	// Entry requests come from the parent with parentUrl, parentInnerUrl and userId
    	// parameters; other requests rely on the cookies written here.
    	if(isSysEntry( request,response )){
			/*首次进入获取父系统的userId
    		父系统通过get请求传递userId和url
    		*/
    		String ssoParentUrl =getParentURL( request );
    		String ssoParentInnerUrl =getParentInnerURL( request );
    		// Cookies are rewritten only when the decoded value differs; the inner URL is already
    		// empty when it is not in parentUrls, so an empty value can be stored.
    		if(!ssoParentUrl.equals( ServletHelper.getCookieValue( request,SSO_COOKIE_PARENT_URL ) )) {
    			ServletHelper.setCookie(response, SSO_COOKIE_PARENT_URL,ssoParentUrl );
    		}
    		if(!ssoParentInnerUrl.equals( ServletHelper.getCookieValue( request,SSO_COOKIE_PARENT_INNER_URL ) )) {
    			ServletHelper.setCookie(response, SSO_COOKIE_PARENT_INNER_URL,ssoParentInnerUrl );
    		}
    		
			String uUserId=getUserIdByURL( request ,response );
    		// A URL user that already matches both the cookie and the session skips the remote
    		// check, so repeated entry links make no call to the parent.
    		if(!uUserId.equals( cUserId ) || !uUserId.equals( sUserId )){
	    		//父系统检测userId是否合法
	    		if(!checkUser( request,response,uUserId,ssoParentInnerUrl )){
	    			faultUser( request,response );
	    			return ;
	    		}
				if(!uUserId.equals( cUserId )) ServletHelper.setCookie( response,SSO_COOKIE_USER_ID, uUserId);
	    		if(!uUserId.equals( sUserId )){
	    			// reLogin runs before the session attribute is set, so the session id only
	    			// matches on later requests once the subclass has logged the user in.
	    			reLogin( request ,response,uUserId);
	    			request.getSession().setAttribute(SSO_SESSION_USER_ID, uUserId);
	    		}
    		}
    	}else if(StringUtils.isEmpty( cUserId )){//没有cookie用户,直接放行
    		chain.doFilter(request, response);
    		return ;
    	}else if(!cUserId.equals( sUserId )){//cookie用户 session失效.重登录
    		if(!checkUser( request,response,cUserId,getParentInnerURL( request ) )){//父系统检测userId是否合法
    			faultUser( request,response );
    			return ;
    		}
    		reLogin( request ,response,cUserId);
    		request.getSession().setAttribute(SSO_SESSION_USER_ID, cUserId);
    	}
    	
    	//权限校验
    	if(accessLimit && !checkPrivs(request,response, getUserIdBySession( request,response ),getParentInnerURL( request ))){
    		faultUser( request,response );
			return ;
    	}
		chain.doFilter(request, response);
	}
	
	
	/**
	 * 父系统登录检测
	 * @param request
	 * @param response 
	 * @param userId
	 * @param parentUrl
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private boolean checkUser( HttpServletRequest request, HttpServletResponse response,String userId,String parentUrl)
			throws UnsupportedEncodingException, IOException {
		UrlConnectService urlService = new UrlConnectService();
		
		//访问父系统作用户检测。
		String result =null;
		String url = null;
		// The request attribute useOldUsys switches to the old form even when the init flag is
		// off; that form sends the stored SSO_USYS_LOGINID instead of userId.
		if(oldUsys || "true".equals( request.getAttribute( "useOldUsys" ) )){
			url = parentUrl+"/checkLogin.ajax?loginId="+getParamValue( request, "SSO_USYS_LOGINID" );//老usys
			result = urlService.getResult( url );
		}else{
			url = parentUrl+"/checkLogin.ajax?loginId="+userId+"&addr="+ServletHelper.getRemoteAddr( request );//新usys
			result = urlService.getResult( url );
		}
			
		// Only an empty result or Err1000 counts as failure; any other reply, null included, lets
		// the user through.
		if("".equals(result) || "Err1000".equals(result))
		{	
			log.error( "result:"+result +" url:"+url);
			return false;
		}
		return true;
	}


	/**
	 * 从父系统获取用户权限并校验当前请求
	 * @param request
	 * @param response
	 * @param userId
	 * @param parentUrl
	 * @return false 无权访问
	 */
	@SuppressWarnings("deprecation")
	private boolean checkPrivs( HttpServletRequest request, HttpServletResponse response,String userId,String parentUrl){
		UrlConnectService urlService = new UrlConnectService();
		
		// The key takes the first path segment: "/app/a/b.do" gives "app", so the key is
		// SSO_SYSTEM_ID + "_app". A URI without a second slash makes indexOf return -1 and
		// substring throw.
		String key=SSO_SYSTEM_ID+"_"+request.getRequestURI().substring( 1 ).substring( 0,request.getRequestURI().substring( 1 ).indexOf( "/" ) );
		String systemId=getParamValue( request,key);
		// When no system id is stored, a missing systemId parameter denies access, an empty one
		// falls back to the fixed id 00003, and any other value is Base64-decoded; the result is
		// stored by setParam for later requests.
		if(StringUtils.isEmpty( systemId )){
			systemId=request.getParameter( "systemId" );
			if(systemId==null) return false;
			systemId=StringUtils.isEmpty( systemId )?"00003":new String(Base64.decode( request.getParameter( "systemId" ) ));
			setParam( response,request,key,systemId);
		}
		Map privsMap = null;
		// Check and fetch happen under a lock on the session object, and the map stays in
		// SSO_PRIVS, so later requests in the session reuse it without asking the parent again.
		synchronized(request.getSession()){	
			privsMap = (Map) request.getSession().getAttribute( "SSO_PRIVS" );
			if(privsMap==null){
				String result = urlService.getResult( parentUrl+"/checkPrivs.ajax?loginId="+userId+"&systemId="+systemId);
				// An empty reply caches an empty map, which leaves b true and allows every URI.
				if(StringUtils.isNotEmpty( result ))
				{
					privsMap = (Map)JSONObject.toBean( JSONObject.fromObject( result ),Map.class );
				}else
					privsMap = new HashMap();
				request.getSession().setAttribute( "SSO_PRIVS" , privsMap);
			}
		}
		Set privs = privsMap.keySet();
		boolean b =true;
		// Each key is a path relative to the context, optionally with a query. b is never set
		// false, so a URI matching no key is allowed and only a matching key whose value is not
		// "true" denies.
		for( Iterator it = privs.iterator();it.hasNext();){
			String url= (String) it.next();
			String   privsKey	=url;
			String[] params		= new String[0];
			if( url.indexOf( "?" )!=-1 ){
				params=url.substring( url.indexOf( "?" )+1 ).split( "&");
				url=url.substring( 0,url.indexOf( "?" ));
			}
			// The context segment is stripped from the URI: "/app/a/b.do" becomes "a/b.do" before
			// it is compared with the key path.
			if(request.getRequestURI().replaceFirst( "/[^/]+/","" ).equals( url )){
				if(params.length==0){
					 if("true".equals( privsMap.get( privsKey ) )) b=true;
					 else return false;
				}
				else{ 
					// For a key like "a/b.do?type=1", access is decided only when the request's
					// type parameter equals 1; pairs without "=" or with other values are ignored.
					for( int i=0;i<params.length;i++)
					{
						if(!StringUtils.isNotEmpty( params[i] ))continue;
						String param[]=params[i].split( "=" );
						if(param.length>1){
							if(param[1].equals( request.getParameter( param[0] ) )){
								if("true".equals( privsMap.get( privsKey )))b=true;
								else return false;
							}
						}
					}
				}
			}
		}
		return b;
	}	

	
	
	/**
	 * Clearing the session id makes the next request with a cookie user go through checkUser and
	 * reLogin again.
	 */
	public void forceReLogin(HttpServletRequest request){
		request.getSession().setAttribute( SSO_SESSION_USER_ID, null );
	}
	/**
	 * 获取父内网系统url.
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private String getParentInnerURL(HttpServletRequest request) throws UnsupportedEncodingException, IOException {
		// parentInnerUrl is preferred and parentUrl is the fallback; either is URL-decoded, then
		// Base64-decoded. A decoded or cookie value not listed in parentUrls yields an empty
		// string, and null means neither source had a value.
		String parentUrl=request.getParameter( "parentInnerUrl" );
		if(StringUtils.isEmpty( parentUrl ))parentUrl=request.getParameter( "parentUrl" );
		if(StringUtils.isNotEmpty( parentUrl )){
			parentUrl = new String(Base64.decode( URLDecoder.decode( parentUrl ,"utf-8")));
			return parentUrls.contains( parentUrl )?parentUrl:"";
		}
		parentUrl = ServletHelper.getCookieValue( request,SSO_COOKIE_PARENT_INNER_URL );
		if(StringUtils.isNotEmpty( parentUrl ))return parentUrls.contains( parentUrl )?parentUrl:"";
		return null;
	}
	
	/**
	 * 获取父系统url.
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private String getParentURL(HttpServletRequest request) throws UnsupportedEncodingException, IOException {
		// Unlike getParentInnerURL, the result is not checked against parentUrls; faultUser does
		// that check before using it.
		String parentUrl=request.getParameter( "parentUrl" );
		if(StringUtils.isNotEmpty( parentUrl )){
			parentUrl = new String(Base64.decode( URLDecoder.decode( parentUrl ,"utf-8")));
			return parentUrl;
		}
		parentUrl = ServletHelper.getCookieValue( request,SSO_COOKIE_PARENT_URL );
		if(StringUtils.isNotEmpty( parentUrl ))return parentUrl;
		return null;
	}
	
	/**
	 * Writes a 403 page whose script alerts and sends the top window to the parent URL, or to
	 * about:blank when that URL is not in parentUrls; callers return afterwards so the chain is
	 * not continued.
	 */
	public void faultUser( HttpServletRequest request,HttpServletResponse response ){
		response.setStatus( HttpServletResponse.SC_FORBIDDEN );
		response.setContentType( "text/html;charset=GBK" );
		
		try {
			// Failures setting the encoding are ignored; the content type already names GBK.
			response.setCharacterEncoding( "GBK" );
		} catch ( Exception e ) {
		}
		response.setHeader( "Cache-Control","no-store, max-age=0, no-cache, must-revalidate");
		response.addHeader( "Cache-Control","post-check=0, pre-check=0");
		response.setHeader( "Pragma","no-cache");
		
		try {
			PrintWriter out = response.getWriter();
			String parentUrl = getParentURL( request );
			if(parentUrl==null || !parentUrls.contains( parentUrl ))parentUrl="about:blank";
			log.error( "用户:"+ServletHelper.getRemoteAddr( request ) +" 请求非法:"+request.getRequestURL()+" QueryString: "+ request.getQueryString());
			//parentUrl来自请求,写入脚本字符串前需转义
			out.print( "<html><head></head><body onload=\"alert('非法用户/请求.禁止访问');window.top.location.href='"+StringEscapeUtils.escapeHtml( StringEscapeUtils.escapeJavaScript( parentUrl ) )+"'\"></body></html>");
		} catch ( IOException e ) {
			log.error( "",e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 将用户id写入cookie
	 * @param response
	 * @param userId
	 */
	public static void setUserId( HttpServletResponse response, String userId) {
		ServletHelper.setCookie( response,SSO_COOKIE_USER_ID,userId);	
	}
	
	/**
	 * The request attribute makes the value readable by getParamValue within the same request,
	 * since the cookie only comes back on the next one.
	 */
	public static void setParam( HttpServletResponse response,HttpServletRequest request, String key, String value) {
		ServletHelper.setCookie( response,key,value );	
		request.setAttribute( "SSO_"+key, value );
	}

	/**
	 * Looks at the request attribute first, then at the cookie with the same key; returns null
	 * when neither exists.
	 */
	public static String getParamValue( HttpServletRequest request, String key) {
		Object value=request.getAttribute( "SSO_"+key);
		if(value==null)
			value= ServletHelper.getCookieValue( request,key);
		if(value==null)return null;
		else return value.toString();
	}
	
	private String getUserIdByCookie( HttpServletRequest request) {
		String s = ServletHelper.getCookieValue( request,SSO_COOKIE_USER_ID );
		if(!StringUtils.isEmpty( s ))return s;
		return null ;
	}

	/**
	 * Both userId and loginId are URL-decoded, then Base64-decoded; a missing loginId is decoded
	 * from an empty string. In old mode the loginId is stored with setParam so checkUser can read
	 * it in this request. The second empty check catches a parameter that decodes to nothing.
	 */
	public String getUserIdByURL( HttpServletRequest request,HttpServletResponse response) throws IOException {
		String userId=request.getParameter( "userId" );
		if( StringUtils.isEmpty( userId ) )return null;
		userId = new String(Base64.decode( URLDecoder.decode( userId ,"utf-8")));
		String loginId=new String(Base64.decode( URLDecoder.decode( StringUtils.defaultString( request.getParameter( "loginId" ) ) ,"utf-8")));
		if(oldUsys)setParam( response,request,"SSO_USYS_LOGINID",loginId);
		if( StringUtils.isEmpty( userId ) )return null;
		return userId ;
	}

	/**
	 * Subclass hook that logs the given user into this application; doFilter ignores the returned
	 * value and sets the session id itself afterwards.
	 */
	abstract public int reLogin(HttpServletRequest request,HttpServletResponse response,String cUserId);

	private String getUserIdBySession( HttpServletRequest request,HttpServletResponse response) {
		
		// getSession() creates a session when none exists, so every filtered request ends up with
		// one.
		return (String) request.getSession().getAttribute( SSO_SESSION_USER_ID );
	}
	
	/**
	 * Subclass hook deciding whether the request is an entry from the parent carrying SSO
	 * parameters.
	 */
	abstract public boolean isSysEntry(HttpServletRequest request,HttpServletResponse response);
	
	
	public void init( FilterConfig filterConfig ) throws ServletException {
		//是否开启设置用户权限
		if( "true".equals( filterConfig.getInitParameter( "accessLimit" ) ) )accessLimit=true;
		// These flags are only set to true here and are never reset.
		if( "true".equals( filterConfig.getInitParameter( "oldUsys" ) ) )oldUsys=true;
		// parentUrls is split on commas and spaces; a missing parameter gives an empty list, so
		// every parent URL fails the parentUrls checks.
		parentUrls=Arrays.asList( StringUtils.split( StringUtils.defaultString( filterConfig.getInitParameter( "parentUrls" ) ),", " ) );
		this.subsysInit( filterConfig );
	}
	
	/**
	 * Empty hook called at the end of init for subclass setup.
	 */
	public void subsysInit( FilterConfig filterConfig ) throws ServletException {
	}
}
