/*
 * Holds the shared integer status codes and the string parameter names and values used by the
 * recognition front end. Callers pass the scene strings to startSR, and setParam compares its
 * parameter key against the PARAM_ names. The result-type values select the output format for
 * text-only NLP. Status codes are kept distinct from each other, and the 2030-range values are
 * separate from the 200-range error codes.
 */
package com.eltanix.nlu;

/**
 * All members are public static final, so the class is used only through its constants.
 */
public class HybridConstant{
	/**
	 * 返回值 - 成功
	 */
	public static final int STATE_SUCCESS    			   =0;
	/**
	 * 返回值 - 失败
	 */
	public static final int STATE_ERROR  				   =1;
	/**
	 * 返回值 - 上一次识别请求，解码字典尚未返回
	 */
	public static final int STATE_SR_MSG_UPLOAD_DICT_BUSING = 101;
	/**
	 * 返回值 - 单项、多项话音中，没有识别到人声时提示
	 */
	public static final int STATE_SR_MSG_SPEECH_TIMEOUT     = 203;
	/**
	 * 返回值 - 识别范围错误
	 */
	public static final int ERROR_SR_INVALID_SCENE          = 200;
	/**
	 * 返回值 - 资源文件错误
	 */
	public static final int ERROR_RESOURCE_NOT_FOUND        = 201;
	/**
	 * 返回值 - 无效参数
	 */
	public static final int ERROR_INVALID_PARAM        		= 202;
	/**
	 * 返回值 - 解码初始化成功
	 */
	public static final int RESOURCE_INIT_SUCCESS			= 2030;
	/**
	 * 返回值 - 已经初始化成功
	 */
	public static final int RESOURCE_INIT_HAS_SUCCESS		= 2031;
	/**
	 * 返回值 - 识别结果
	 */
	public static final int STATE_SR_MSG_Result        		= 206;
	/**
	 * 返回值 - 识别结果失败
	 */
	public static final int STATE_SR_MSG_Result_FAILED      =2070;
	/**
	 * 返回值 - 识别结果旁路
	 */
	public static final int STATE_SR_RESULT_BYPASS        	= 300;
	/**
	 * 返回值 - 获取结果超时
	 */
	public static final int STATE_SR_MSG_GET_RESULT_TIMEOUT = 301;
	/**
	 * 返回值 - 无效主机
	 */
	public static final int ERROR_ONLINE_UNKNOWN_HOST = 501;
	/**
	 * 返回值 - 连接主机失败
	 */
	public static final int ERROR_ONLINE_CONNECT_FAILED = 502;
	
	/**
	 * 返回值 - 语音识别完成
	 */
	public static final int STATE_SR_RECOGNIZE_FINISH = 400;
	
	/**
	 * 返回值 - HTTP请求错误
	 */
	public final static int ERROR_ONLINE_HTTP = 503;
	/**
	 * 返回值 - 写入Socket数据错误
	 */
	public final static int ERROR_ONLINE_WRITE_SOCKET_DATA = 504;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//以下为参数，包括输入参数以及返回的识别结果
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//参数设置-识别范围
	/**
	 * 参数-识别范围：所有语音，用于语音助手主页面，识别范围最大
	 */
	public static final String PARAM_SR_SCENE_ALL			= "ALL";
	/**
	 * 参数-识别范围：兴趣点名称
	 */
	public static final String PARAM_SR_SCENE_POI			= "poi";
	/**
	 * 参数-识别范围：联系人名称
	 */
	public static final String PARAM_SR_SCENE_CONTACTS		= "name";
	/**
	 * 参数-识别范围：短信联系人名称
	 */
	public static final String PARAM_SR_SCENE_SMS_CONTACTS	= "sms_contacts";
	/**
	 * 参数-识别范围：选择
	 */
	public static final String PARAM_SR_SCENE_SELECT		= "cmd_select";
	/**
	 * 参数-识别范围：确认
	 */
	public static final String PARAM_SR_SCENE_CONFIRM		= "cmd_confirm";
	/**
	 * 参数-识别范围：短信命令
	 */
	public static final String PARAM_SR_SCENE_SMS_COMMAND	= "sms_command";
	/**
	 * 参数-识别范围：短信输入
	 */
	public static final String PARAM_SR_SCENE_SMS_INPUT     = "sms_input";
	
	//设置参数-返回结果类型
	/**
	 * 参数-返回结果类型
	 */
	public static final String PARAM_RESULT_TYPE			= "result_type";
	
	/**
	 * 参数-返回结果类型-XML
	 */
	public static final String VALUE_RESULT_TYPE_XML   		= "xml";
	/**
	 * 参数-返回结果类型-JSON
	 */
	public static final String VALUE_RESULT_TYPE_JSON	 	= "json";
	/**
	 * 参数-返回结果类型-CLOUD JSON
	 */
	public static final String VALUE_RESULT_TYPE_CLOUD_JSON	= "cloud_json";
	/**
	 * 参数-返回结果类型-纯文本
	 */
	public static final String VALUE_RESULT_TYPE_PLAIN		= "plain";
	
	
	public static final String PARAM_SR_CLOUD_IP_PORT		= "SERVERIP_PORT";

}
