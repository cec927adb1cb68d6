/*
 * Static helpers the doctor client uses to talk to its servers and to keep what they send back.
 * Socket messages are a 4-byte little-endian byte count followed by JSON text. buildJsonDatabyte
 * and jsonUpdateAPKInfo build these frames through intToLittleEndianBytes, and the byte-array
 * parsers drop the 4-byte header before decoding the JSON. The login parsers pass the ServerInfo
 * object to saveServerInfo, which writes it through ServiceInfoManager and the ToolHelp singleton,
 * and they store expert or login-user records through their managers. Server addresses sit in the
 * config table under CONFIG_KEY_SERVER_ADDRESS plus "_" and a subsystem id; saveUrl writes them
 * and getUrl reads them back. redirect and redirectWithSso build login URLs from the current user,
 * and redirect's URL is signed by CreateSign over sorted parameters.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.calvidor.mhub.netdoctor.lib.R;
import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.LoginUserInfo;
import com.calvidor.mhub.netdoctor.lib.bean.MsgSummary;
import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;
import com.calvidor.mhub.netdoctor.lib.bean.UserInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;
import com.calvidor.mhub.netdoctor.lib.manager.ExpertInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.LoginUserInfoManager;
import com.calvidor.mhub.netdoctor.lib.manager.ServiceInfoManager;
import com.calvidor.zzq.hxsdkhelperlib.SingletonApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDoctorUtil
{
    /**
     * Log tag for every Logcat call in this class except the error-description log in
     * parseJosnServerInfo, which passes its own literal tag.
     */
    private static String TAG = LogConsts.TAG_PREFIX + "NetDoctorUtil";
    /**
     * Prefix of the config keys that hold server addresses. getUrl and saveUrl both append "_" and
     * the subsystem id, so id 101 maps to ServerAdress_101. The keys are persisted in the
     * database, so changing this text stops earlier entries from being found.
     */
    public static final String CONFIG_KEY_SERVER_ADDRESS = "ServerAdress";
    /**
     * Accepts http or https, then two to four alphanumeric host labels joined by dots, an optional
     * port of 1 to 10 digits, one or two word-character path segments, and a final word-character
     * segment ending in .ashx. Host labels with hyphens do not match. Case is ignored, though
     * saveUrl lowercases the value first anyway.
     */
    private static final Pattern URL_PATTERN = Pattern
            .compile(
                    "^https{0,1}:\\/{2}([a-zA-Z0-9]+\\.){1,3}[a-zA-Z0-9]+(:\\d{1,10})?(\\/\\w+){1,2}\\/\\w+\\.ashx$",
                    Pattern.CASE_INSENSITIVE);
    
    /**
     * 功能： 获取指定子系统的服务器地址
     * 返回值： 网络服务器地址
     */
    public static String getUrl(Context context, int subSystemId)
    {
        // Returns whatever the config table holds for ServerAdress_<subSystemId>. For example, id
        // 100 reads the upgrade server address that parseJosnUpdateApkInfo stores through saveUrl.
        return NetHospitalDBHelper.readConfig(context, CONFIG_KEY_SERVER_ADDRESS + "_"
                + subSystemId);
    }
    
    /**
     * 从offset开始读取低字节在前的4个字节，转换为int
     */
    public static int getReverseBytesInt(byte reqBuffer[], int offset)
    {
        // Each byte is masked with 0xFF so that a negative byte does not sign-extend into the
        // higher bits. For example, bytes 0x01 0x02 0x00 0x00 at offset give 0x0201 = 513. The
        // caller must supply at least offset + 4 bytes, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return ((reqBuffer[offset + 3] & 0xFF) << 24)
                | ((reqBuffer[offset + 2] & 0xFF) << 16)
                | ((reqBuffer[offset + 1] & 0xFF) << 8)
                | ((reqBuffer[offset + 0] & 0xFF) << 0);
    }
    
    /**
     * short值转换为低字节在前的两字节
     */
    public static byte[] toLH(short n)
    {
        byte[] b = new byte[2];
        // Low byte first: 0x1234 becomes {0x34, 0x12}. The shift on a negative short sign-extends,
        // but the 0xff mask keeps only the wanted byte.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }
    
    /**
     * int值转换为四字节，低字节在左（小端格式）
     */
    public static byte[] toLH(int n)
    {
        byte[] b = new byte[4];
        // Same little-endian order as the short overload: 258 (0x0102) becomes {0x02, 0x01, 0x00,
        // 0x00}.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }
    
    // 将低字节在前的4个字节转换为int
    public static int lBytesToInt(byte[] b)
    {
        // Horner-style accumulation from the highest byte b[3] down to b[1], multiplying by 256
        // after each one. Adding 256 to a negative byte reads it as unsigned, so -1 counts as 255.
        int s = 0;
        for (int i = 0; i < 3; i++)
        {
            if (b[3 - i] >= 0)
            {
                s = s + b[3 - i];
            }
            else
            {
                s = s + 256 + b[3 - i];
            }
            s = s * 256;
        }
        // The lowest byte is added last without a multiply. For example, {0x10, 0, 0, 0} gives 16
        // and {0xFF, 0, 0, 0} gives 255.
        if (b[0] >= 0)
        {
            s = s + b[0];
        }
        else
        {
            s = s + 256 + b[0];
        }
        return s;
    }
    
    /**
     * 功能： 1. Json解析，ReturnMsg:ErrorCode得到数据 2. 0 == errorcode 操作成功
     * 说明：对返回的 recvData 进行Json解析得到 ErrorCode 错误码和ErrorMsg 错误信息，判断是否操作成功
     * 返回值：int 如果操作成功为0 否则是服务器返回的错误信息
     */
    public static int parseNetMessageSuccess(byte[] recvData)
    {
        
        // Returns -1 for null input, for input shorter than the 4-byte length header, and for a
        // payload that fails to decode or parse. Otherwise it returns the server's ErrorCode,
        // where 0 means success.
        if (recvData == null)
        {
            return -1;
        }
        else
        {
            if (recvData.length < 4)
            {
                return -1;
            }
            
            byte[] lengthbuff = new byte[4];
            byte[] databuffer = new byte[recvData.length - 4];
            int iReturnTag = -1;
            System.arraycopy(recvData, 0, lengthbuff, 0, 4);
            // The payload is taken as every byte after the 4-byte header.
            System.arraycopy(recvData, 4, databuffer, 0, databuffer.length);
            
            lBytesToInt(lengthbuff);
            
            try
            {
                String stringdata = new String(databuffer, "UTF-8");
                Logcat.i(TAG, stringdata);
                
                JSONObject response = new JSONObject(
                        stringdata);
                
                // Reading ReturnMsg with getString and then re-parsing it accepts ReturnMsg either
                // as a nested object or as a JSON-encoded string.
                String strReturnMsg = response.getString("ReturnMsg");
                JSONObject returnMsg = new JSONObject(
                        strReturnMsg);
                
                // iReturnTag is set before ErrorMsg is read, so a missing ErrorMsg is logged as a
                // JSONException but the code already read is still returned.
                iReturnTag = returnMsg.getInt("ErrorCode"); // 获取错误码
                String strErrorMsg = returnMsg.getString("ErrorMsg");
                Logcat.e(TAG, "ErrorMsg:" + strErrorMsg);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return iReturnTag;
        }
    }
    
    /**
     * 功能： 解析服务器返回的Json数据，得到上线的医院信息
     * 返回值：List<HospitalInfo> 标识服务器返回的医院信息链表
     */
    public static List<HospitalInfo> parseJosnHospital(byte[] recvData)
    {
        // Returns null for null or too-short input, and for any decoding or JSON failure. An empty
        // ReturnData array yields an empty list, not null.
        if (recvData == null)
        {
            return null;
        }
        else
        {
            if (recvData.length < 4)
            {
                return null;
            }
            
            byte[] lengthbuff = new byte[4];
            byte[] databuffer = new byte[recvData.length - 4];
            List<HospitalInfo> listHospitalInfo = null;
            System.arraycopy(recvData, 0, lengthbuff, 0, 4);
            System.arraycopy(recvData, 4, databuffer, 0, databuffer.length);
            
            lBytesToInt(lengthbuff);
            
            // The list is created before parsing so that a response with zero hospitals gives an
            // empty list.
            listHospitalInfo = new ArrayList<HospitalInfo>();
            
            try
            {
                String stringdata = new String(databuffer, "UTF-8");
                
                JSONObject obj = new JSONObject(
                        stringdata);
                
                JSONArray array = obj.getJSONArray("ReturnData");
                
                for (int i = 0; i < array.length(); i++)
                {
                    obj = array.getJSONObject(i);
                    
                    // These eight fields are required. A single missing one in any element throws,
                    // and the catch below then discards the whole list.
                    int HospitalID = obj.getInt("HospitalId");
                    String HospitalName = obj.getString("HospitalName");
                    String EHospitalName = obj.getString("EnglishHospitalName");
                    String MobileSiteUrl = obj.getString("MobileSiteUrl");
                    String HealthFunUrl = obj.getString("HealthFunUrl");
                    String JyFunUrl = obj.getString("JyFunUrl");
                    String MessageTypeUrl = obj.getString("MessageTypeUrl");
                    String DoctorUrl = obj.getString("DoctorUrl");
                    
                    // Optional fields keep these defaults when the key is absent or JSON null,
                    // because isNull is true in both cases.
                    int ConfigItem = 0;
                    String ServiceTip = "";
                    int ShowOrder = 0;
                    int OrgId = 0;
                    String ProjectCode = "";
                    String DoctorAppUrl = "";
                    if (!obj.isNull("ConfigItem"))
                    {
                        ConfigItem = obj.getInt("ConfigItem");
                    }
                    if (!obj.isNull("ServiceTip"))
                    {
                        ServiceTip = obj.getString("ServiceTip");
                    }
                    if(!obj.isNull("OrgId"))
                    {
                        OrgId = obj.getInt("OrgId"); 
                    }
                    if(!obj.isNull("ShowOrder"))
                    {
                        ShowOrder = obj.getInt("ShowOrder");
                    }
                    // Unlike the isNull checks, a missing MonitorAppProjectCode is caught here and
                    // becomes "" instead of failing the whole list.
                    try
                    {
                        ProjectCode = obj.getString("MonitorAppProjectCode");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        ProjectCode = "";
                    }
                    if(!obj.isNull("DoctorAppUrl"))
                    {
                        DoctorAppUrl = obj.getString("DoctorAppUrl");
                    }
                    listHospitalInfo.add(new HospitalInfo(HospitalID, HospitalName, EHospitalName, MobileSiteUrl,
                            HealthFunUrl, JyFunUrl, MessageTypeUrl, ProjectCode, DoctorUrl,ServiceTip,ConfigItem,OrgId,ShowOrder,DoctorAppUrl));
                    
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                // A failure anywhere drops the hospitals already parsed, so callers see either the
                // full list or null.
                listHospitalInfo = null;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                listHospitalInfo = null;
            }
            return listHospitalInfo;
        }
        
    }
    
    /**
     * Builds the signed applogin URL under memberAdress. The user must have a hospital info
     * object, whose hospital id and org id go into both the signature and the URL.
     */
    public static String redirect(UserInfo m_CurUser, String memberAdress, String versionName)
    {
        String action = "applogin";
        String userAccount = m_CurUser.getAccount();
        String pwd = m_CurUser.getPassword();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Local time in yyyy-MM-dd HH:mm:ss form. The same string is signed and, URL-encoded,
        // sent, so the two stay consistent.
        String time = sdf.format(new Date()); // 当前时间
        String client = "NetHospitalAndroid";
        String type = "3";
        String hid = String.valueOf(m_CurUser.getmHospitalInfo().getHospitalID());
        int OrgId = m_CurUser.getmHospitalInfo().getOrgId();
        // TreeMap keeps the keys sorted, and CreateSign depends on this order. Every parameter
        // sent in the URL except sign is entered here.
        TreeMap<String, String> dict = new TreeMap<String, String>();
        dict.put("action", action);
        dict.put("account", userAccount);
        dict.put("p", pwd);
        dict.put("time", time);
        dict.put("hid", hid);
        dict.put("org", String.valueOf(OrgId));
        dict.put("client", client);
        dict.put("version", versionName);
        dict.put("type", type);
        
        String key = "SIGN_KEY_PLACEHOLDER";
        // The signature is computed over the raw values, while the URL below carries the account,
        // password, time and version encoded with Uri.encode.
        String sign = CreateSign(dict, key);
        // hid, client, type and org are appended without encoding since they are numbers or fixed
        // text. The parameter order here does not affect the signature, and org comes after sign.
        String urlSuffix = "/services/SignInProxy.aspx?action=" + action + "&account="
                + Uri.encode(userAccount) + "&p="
                + Uri.encode(pwd) + "&time=" + Uri.encode(time)
                + "&hid=" + hid
                + "&client=" + client
                + "&version=" + Uri.encode(versionName)
                + "&type=" + type + "&sign=" + sign+"&org=" + OrgId;
        String weburl = memberAdress + urlSuffix;
        return weburl;
    }
    
    public static String redirectWithSso(UserInfo m_CurUser, String memberAdress, String versionName,
            String channelId)
    {
        // Device model and OS release come from android.os.Build and are reported inside
        // clientinfo.
        String device_model = android.os.Build.MODEL;
        String version_release = android.os.Build.VERSION.RELEASE;
        String os = "Android";
        String app = "NethospitalDoctorAndroid";
        // clientinfo is a semicolon-separated list of key=value pairs, for example
        // os=Android;osver=<release>;device=<model>;app=...;appver=<versionName>;BaiduChannelId=<channelId>.
        String clientinfo = "os=" + os + ";osver=" + version_release + ";device=" + device_model + ";app=" + app
                + ";appver=" + versionName + ";BaiduChannelId=" + channelId;
        
        try
        {
            // Encoding the whole string once lets its = and ; separators reach the server inside
            // the single clientinfo parameter. If encoding fails, the raw string is used.
            clientinfo = java.net.URLEncoder.encode(clientinfo.toString(),
                    "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            
            e1.printStackTrace();
        }
        
        // Account and password are encoded separately with Uri.encode. clientinfo is already
        // encoded and is appended as is.
        String ssoUrl = memberAdress + "/Home/Login?account="
                + Uri.encode(m_CurUser.getAccount()) + "&password=" + Uri.encode(m_CurUser.getPassword())
                + "&clientinfo=" + clientinfo;
        return ssoUrl;
        
    }
    
    private static String CreateSign(TreeMap<String, String> parameters, String secret)
    {
        // Any sign entry is removed from the caller's own map before the copy is taken, so a sign
        // value never takes part in its own hash.
        parameters.remove("sign");// 移除原来key为“sign”的值
        TreeMap<String, String> dictionary = new TreeMap<String, String>(
                parameters);// 防止修改原值, 需要new
        // The string hashed is secret + key1value1key2value2... + secret, in ascending key order.
        // For example, with a=1, b=2 and secret S it is "Sa1b2S".
        StringBuilder builder = new StringBuilder(secret); // 以密钥开头
        for (Map.Entry<String, String> current : dictionary.entrySet())
        {
            String key = current.getKey();
            String value = current.getValue();
            // Pairs with a null or empty key or value are left out, so an empty versionName does
            // not appear in the signed string even though version= still appears in the URL.
            if (key == null || key.equals("") || value == null || value.equals(""))
            {
                continue;
            }
            builder.append(key).append(value);
        }
        builder.append(secret); // 添加密钥
        // strToMd5 already returns uppercase hex. The result is a 32-character uppercase MD5
        // digest.
        String sign = strToMd5(builder.toString()).toUpperCase();
        return sign;
    }
    
    private static String strToMd5(String str)
    {
        String md5Str = null;
        
        // Returns null for null or empty input, and also when the MD5 algorithm is unavailable.
        if (str == null || str.length() == 0)
        {
            return md5Str;
        }
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] b = md.digest();
            int i;
            
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++)
            {
                // Bytes are signed in Java, so 256 is added to negatives. Values below 16 get a
                // leading zero so that every byte gives two hex digits: -1 becomes "ff" and 10
                // becomes "0a".
                i = b[offset];
                if (i < 0)
                {
                    i += 256;
                }
                if (i < 16)
                {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5Str = buf.toString().toUpperCase();
            
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return md5Str;
    }
    
    /**
     * 功能： 1. 解析服务器返回的Json数据，得到服务器信息保存到ServerInfo class里面 2. 返回值：int 状态码
     */
    public static int parseJosnServerInfo(String recvDate, int iHospitalID, Context context)
    {
        // Return codes: 0 on success; -1 for empty input or any JSON failure; -2, -3 or -4 for the
        // Invalid, PasswordError or Locked descriptions; otherwise the server's own nonzero Code.
        int iReturnTag = 0;
        // The expert id is also written to this "UserLoginInfo" preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserLoginInfo",
                Context.MODE_PRIVATE);
        
        if (recvDate == null || recvDate.equals(""))
        {
            iReturnTag = -1;
            return iReturnTag;
        }
        
        try
        {
            
            JSONObject response = new JSONObject(
                    recvDate);
            
            iReturnTag = response.getInt("Code"); // 获取状态码
            if (iReturnTag == 0)
            {
                // 返回的属性ServerName可能获取不到
                try
                {
                    // Steps run in order and are not rolled back. If a later ExpertInfo field is
                    // missing, the server info, the ToolHelp expert id and the stored preference
                    // have already been written, yet the method returns -1.
                    saveServerInfo(response.getJSONObject("ServerInfo"), iHospitalID, context);
                    
                    // 保存专家信息
                    JSONObject ExpertInfoObject = response.getJSONObject("ExpertInfo");
                    ExpertInfo stExpertInfo = new ExpertInfo();
                    int ExpertID = ExpertInfoObject.getInt("ExpertID");
                    stExpertInfo.setExpertID(ExpertID);
                    ToolHelp.getInstance().setExpertID(ExpertID);
                    // commit writes synchronously, so the id is on disk before the rest of the
                    // expert object is parsed.
                    sharedPreferences.edit().putInt("ExpertID", ExpertID).commit();
                    
                    stExpertInfo.setDrID(ExpertInfoObject.getInt("DrID"));
                    stExpertInfo.setOrgID(ExpertInfoObject.getInt("OrgID"));
                    stExpertInfo.setOrgName(ExpertInfoObject.getString("OrgName"));
                    stExpertInfo.setDepartment(ExpertInfoObject.getString("Department"));
                    stExpertInfo.setExpertName(ExpertInfoObject.getString("ExpertName"));
                    // 将专家的姓名设置为当前用户昵称
                    SingletonApplication.getInstance().setCurrentUserNick(stExpertInfo.getExpertName());
                    SingletonApplication.getInstance().setCurrentUserPicType("2");
                    // NickName is optional. It is saved to Preferenceutil only when present and
                    // not null, and the previous value is kept otherwise.
                    if(!ExpertInfoObject.isNull("NickName"))
                    {
                        Preferenceutil.getInstance(context).setNickName(ExpertInfoObject.getString("NickName"));
                    }
                    
                    stExpertInfo.setLevelID(ExpertInfoObject.getInt("LevelID"));
                    stExpertInfo.setLevel(ExpertInfoObject.getString("Level"));
                    stExpertInfo.setNetHospitalRegNo(ExpertInfoObject.getString("NetHospitalRegNo"));
                    
                    int IsAllowAttent = ExpertInfoObject.getInt("IsAllowAttent");
                    stExpertInfo.setIsAllowAttent(IsAllowAttent);
                    
                    ExpertInfoManager expertInfoManager = new ExpertInfoManager(
                            context);
                    expertInfoManager.saveExpertInfo(stExpertInfo);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return -1;
                }
                iReturnTag = 0;
            }
            else
            {
                // Only the text after the first colon is kept. For example, "Login:PasswordError"
                // becomes "PasswordError", which maps to -3. Without a colon, indexOf returns -1,
                // so the whole string is kept.
                String Description = response.getString("Description");
                Description = Description.substring(Description.indexOf(":") + 1,
                        Description.length());
                Logcat.i("parseJosnServerInfo Error Msg = ", Description);
                // An unrecognized description leaves iReturnTag at the server's Code.
                if(Description.equals("Invalid"))
                {
                    iReturnTag = -2;
                }
                else if(Description.equals("PasswordError"))
                {
                    iReturnTag = -3;
                } 
                else if(Description.equals("Locked"))
                {
                    iReturnTag = -4;
                }
                
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            iReturnTag = -1;
        }
        return iReturnTag;
    }
    
    /**
     * 保存登录返回的推送服务器信息 ServerInfo: Version, Token, PushServerAdress "ip:port", ServerName
     */
    private static void saveServerInfo(JSONObject serverInfoObject, int iHospitalID, Context context) throws JSONException
    {
        // Every field is required. Any missing key throws JSONException to the caller before
        // anything is saved.
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setWebVersion(serverInfoObject.getString("Version"));
        serverInfo.setToken(serverInfoObject.getString("Token"));
        
        String webAddress = serverInfoObject.getString("PushServerAdress");
        // PushServerAdress must be "ip:port" and is split at the first colon. With no colon,
        // substring throws StringIndexOutOfBoundsException, and a non-numeric port throws
        // NumberFormatException; neither is a JSONException.
        int index = webAddress.indexOf(":");
        serverInfo.setIpAddress(webAddress.substring(0, index));
        serverInfo.setPort(Integer.valueOf(webAddress.substring(index + 1,
                webAddress.length())));
        
        String sername = serverInfoObject.getString("ServerName");
        serverInfo.setServername(sername);
        serverInfo.setiHospitalID(iHospitalID);
        ServiceInfoManager serviceManager = new ServiceInfoManager(
                context);
        // The server info is persisted first and then published through the ToolHelp singleton for
        // the rest of the app.
        serviceManager.saveServiceInfo(serverInfo);
        ToolHelp.getInstance().setServerInfo(serverInfo);
    }
    
    public static int parseJosnServerInfoSso(String recvDate, int iHospitalID, Context context)
    {
        // Return codes: 0 when the login user is saved; -1 for null input or any JSON failure; -2
        // for a nonzero ErrorCode; -3 when the save fails.
        int iReturnTag =-1;
        if(recvDate != null)
        {
        
            try
            {
                JSONObject json = new JSONObject(recvDate);
                JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                if(ReturnMsg != null)
                { 
                   int ErrorCode =  ReturnMsg.getInt("ErrorCode");
                    if(ErrorCode == 0)
                    {
                        // The payload is read under the key ReturaData, not ReturnData. A missing
                        // key throws and the method returns -1.
                        JSONObject ReturaData = json.getJSONObject("ReturaData");
                        if(ReturaData != null)
                        {
                            // ServerInfo is optional here and is read from the top level of the
                            // response, not from ReturaData.
                            if(!json.isNull("ServerInfo"))
                            {
                                saveServerInfo(json.getJSONObject("ServerInfo"), iHospitalID, context);
                            }
                            LoginUserInfo  loginUserInfo = new LoginUserInfo();
                            loginUserInfo.setIsCentral(ReturaData.getBoolean("IsCentral"));
                            loginUserInfo.setSiteId(ReturaData.getInt("SiteId"));
                            loginUserInfo.setStatus(ReturaData.getInt("Status"));
                            loginUserInfo.setOldId(ReturaData.getInt("OldId"));
                            loginUserInfo.setUserType(ReturaData.getInt("UserType"));
                            loginUserInfo.setId(ReturaData.getInt("Id"));
                            loginUserInfo.setTag(ReturaData.getString("Tag"));
                            loginUserInfo.setFullName(ReturaData.getString("FullName"));
                            loginUserInfo.setCultural(ReturaData.getString("Cultural"));
                            loginUserInfo.setIdentity(ReturaData.getString("Identity"));
                            loginUserInfo.setPassword(ReturaData.getString("Password"));
                    
                            LoginUserInfoManager loginUserInfoManager = new LoginUserInfoManager(context);
                            // Stored login users are deleted first whenever any exist, so the new
                            // record replaces them rather than being added next to them.
                            if(loginUserInfoManager.countLoginUserInfo() > 0)
                            {
                                loginUserInfoManager.deleteLoginUserInfo();
                            }
                            // The save result alone decides between 0 and -3.
                            if(loginUserInfoManager.saveLoginUserInfo(loginUserInfo))
                            {
                                iReturnTag = 0;
                            }
                            else
                            {
                                iReturnTag = -3;
                            }
                        }
                        
                    }
                    else
                    {
                        iReturnTag = -2;
                    }
                    
                }
               
            }
            catch (JSONException e)
            {
                
                e.printStackTrace();
            }
            
        }
        return iReturnTag;
    }
    
    
    
    /**
     * 功能： 1. Json解析，ReturnMsg:ErrorCode得到数据 2. 0 == errorcode 操作成功
     * 说明：对返回的 recvData 进行Json解析得到 ErrorCode 错误码和ErrorMsg 错误信息，判断是否操作成功
     * 返回值：int 如果操作成功为0 否则是服务器返回的错误信息
     */
    public static int getConsultation(byte[] recvData)
    {
        
        // Same framing and result rules as parseNetMessageSuccess, but ReturnMsg must be a nested
        // JSON object and ErrorMsg may be absent or null.
        if (recvData == null)
        {
            return -1;
        }
        else
        {
            if (recvData.length < 4)
            {
                return -1;
            }
            
            byte[] lengthbuff = new byte[4];
            byte[] databuffer = new byte[recvData.length - 4];
            int iReturnTag = -1;
            System.arraycopy(recvData, 0, lengthbuff, 0, 4);
            System.arraycopy(recvData, 4, databuffer, 0, databuffer.length);
            
            try
            {
                String stringdata = new String(databuffer, "UTF-8");
                JSONObject response = new JSONObject(
                        stringdata);
                
                JSONObject returnMsg = response.getJSONObject("ReturnMsg");
                iReturnTag = returnMsg.getInt("ErrorCode"); // 获取错误码
                String strErrorMsg = "";
                if (!returnMsg.isNull("ErrorMsg"))
                {
                    strErrorMsg = returnMsg.getString("ErrorMsg");
                }
                Logcat.e(TAG, "ErrorCode:" + iReturnTag + ",ErrorMsg:" + strErrorMsg);
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            
            return iReturnTag;
        }
    }
    
    /**
     * 功能： 生成socket通讯Json数据 参数：jsonData ： Json格式消息体字符串 说明：调用时已generate产生好了jsonData
     * 返回值：包含jsonData的sockt通讯格式的Json消息字节数据
     */
    public static byte[] buildJsonDatabyte(String jsonData)
    {
        // Length is counted in encoded bytes, not characters, so multi-byte text is measured
        // correctly. For example, "{}" gives the frame {2, 0, 0, 0, '{', '}'}.
        byte[] tempbuffer = jsonData.getBytes(); // Json的数据内容占用的字节数
        int length = tempbuffer.length;
        byte[] data = new byte[4 + length];
        // int 转成bytes
        intToLittleEndianBytes(data, 0, length); // 将数据长度length转换为字节形式并保存到data的前4个字节
        System.arraycopy(tempbuffer, 0, data, 4, length); // 将要发送的消息体实际内容数据追加到data的第4个字节后面
        return data;
    }
    
    /**
     * 功能： 在网络通信中，数字的高位存储在高字节中，又称以高字节部分代表权值较大，大端格式。
     * 但是由与上，下位机的芯片不同，小端格式与大端格式所传输的数据大小会不一样，所以需要进行网络字节序 参数： int
     * 转成字节序列(小端格式，高字节在右边) 返回值：无
     */
    public static void intToLittleEndianBytes(byte[] buffer, int start, int data)
    {
        // Writes data little-endian into buffer[start..start+3], so the buffer needs 4 free bytes
        // from start. For example, 300 (0x012C) becomes 0x2C, 0x01, 0x00, 0x00.
        assert (start >= 0 && start < buffer.length - 3); // assert()是用于程序调试的，仅仅在
                                                          // Debug
        // 版本才起作用，Release版不起作用
        buffer[start] = (byte) (data & 0xff);
        buffer[start + 1] = (byte) (data >> 8 & 0xff);
        buffer[start + 2] = (byte) (data >> 16 & 0xff);
        buffer[start + 3] = (byte) (data >> 24 & 0xff);
    }
    
    /**
     * 功能： 1. 解析服务器返回的Json数据，得到服务器信息 2. 保存的服务器地址，返回终端包含端口号 说明:
     * 对返回的 recvData 进行Json解析得到服务器信息 返回值：int 服务器返回的错误码，0为成功
     * 注意：在保存函数里面解析出来的服务器包含端口号
     */
    
    public static int parseJosnUpdateApkInfo(byte[] recvData, Context context)
    {
        // Returns -1 for null or too-short input and for decoding or parse failures of ReturnMsg;
        // otherwise it returns ErrorCode.
        if (recvData == null)
        {
            return -1;
        }
        else
        {
            if (recvData.length < 4)
            {
                return -1;
            }
            
            byte[] lengthbuff = new byte[4];
            byte[] databuffer = new byte[recvData.length - 4];
            int iReturnTag = -1;
            System.arraycopy(recvData, 0, lengthbuff, 0, 4);
            System.arraycopy(recvData, 4, databuffer, 0, databuffer.length);
            
            lBytesToInt(lengthbuff);
            
            try
            {
                String stringdata = new String(databuffer, "UTF-8");
                Logcat.i(TAG, stringdata);
                
                JSONObject response = new JSONObject(
                        stringdata);
                
                // As in parseNetMessageSuccess, ReturnMsg may be a nested object or a JSON string.
                String strReturnMsg = response.getString("ReturnMsg");
                JSONObject returnMsg = new JSONObject(
                        strReturnMsg);
                
                iReturnTag = returnMsg.getInt("ErrorCode"); // 获取错误码
                String strErrorMsg = returnMsg.getString("ErrorMsg");
                Logcat.e(TAG, "ErrorMsg:" + strErrorMsg);
                
                // iReturnTag already holds 0 here, so a missing or malformed ReturnData is only
                // logged and 0 is still returned.
                if (iReturnTag == 0)
                {
                    String strReturaData = response.getString("ReturnData");
                    Logcat.e(TAG, "strReturaData:" + strReturaData);
                    JSONObject returnData = new JSONObject(
                            strReturaData);
                    String ProjectCode = returnData.getString("ProjectCode");
                    String UpgradeServerUrl = returnData.getString("UpgradeServerUrl");
                    String DirServerUrl = returnData.getString("DirServerUrl");
                    // 保存服务器地址
                    saveUrl(context, 101, DirServerUrl); // 目录服务器地址
                    saveUrl(context, 100, UpgradeServerUrl); // 升级服务器地址
                    saveUrl(context, 102, ProjectCode); // 项目编码
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return iReturnTag;
        }
        
    }
    
    /**
     * 功能： 安装apk 参数：file：Apk的安装路径名称
     */
    
    public static void installApp(Context context, File file)
    {
        // Rejects a null file, a file that does not exist as a regular file, and a name not ending
        // in .apk, naming the path in the exception.
        if (!NetDoctorUtil.isApk(file))
        {
            
            throw new IllegalArgumentException("file is not an apk: "
                    + (file == null ? "file is null." : file.getAbsolutePath()));
        }
        // Sets the file mode to 666 so that other processes, such as the installer started below,
        // can read it. A failure to run the command is only logged.
        String stCmd = "chmod 666 " + file.getAbsolutePath();
        try
        {
            Runtime.getRuntime().exec(stCmd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    
    /**
     * 功能： 判断是否是apk 参数：file 文件
     * 返回值：true 是Apk  false不是Apk
     */
    public static boolean isApk(File file)
    {
        boolean flag = false;
        
        // Returns false for null, for a missing file and for a directory. The check is made on the
        // file name only, not its contents.
        if (file != null && file.isFile())
        {
            String fileName = file.getName();
            // The extension is the text after the last dot, compared without case, so "update.APK"
            // counts as an apk.
            String extFileName = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length());
            flag = ("apk".equalsIgnoreCase(extFileName));
        }
        return flag;
    }
    
    /*
     * Json终端版本升级信息
     * 功能:
     * 组织发送服务器端的消息体，此处为发送的是升级apk版本的数据
     * 参数：
     * 返回值：包含jsonData的sockt通讯格式的Json消息字节数据
     */
    public static byte[] jsonUpdateAPKInfo(Context context)
    {
        
        JSONObject terminalInfo = new JSONObject();
        try
        {
            // Terminal id 200 and the terminal_name string resource identify this client to the
            // upgrade server. Any failure is logged and leaves a partly filled object.
            terminalInfo.put("TerminalID", 200);
            terminalInfo.put("TerminalName", context.getResources().getString(R.string.terminal_name));
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        Logcat.i(TAG, terminalInfo.toString());
        
        // Frames the JSON the same way as buildJsonDatabyte: a 4-byte little-endian byte count,
        // then the bytes.
        byte[] tempbuffer = terminalInfo.toString().getBytes();
        int length = tempbuffer.length;
        byte[] data = new byte[4 + length]; // 定义一个 4+实际内容数据
        intToLittleEndianBytes(data, 0, length); // length转字节序列 第0放到data中
        System.arraycopy(tempbuffer, 0, data, 4, length);
        return data;
    }
    
    /**
     * 功能：检查地址是否正确并保存
     * 说明：
     * 参数：subSystemId:子系统id，url:新地址
     * 返回：是否成功保存地址信息
     */
    public static boolean saveUrl(Context context, int subSystemId, String url)
    {
        // Returns false for null or empty input and for http addresses that fail URL_PATTERN. In
        // every other case the value is written and true is returned.
        boolean result = false;
        if (Util.isNullOrEmpty(url))
        {
            Logcat.e(TAG, "url is empty");
            return result;
        }
        
        // Lowercasing and trimming apply to every stored value, not only to URLs.
        String s = url.toLowerCase().trim();
        if (s.startsWith("http://"))
        {
            // s已转为小写，后缀也按小写比较
            if (!s.endsWith("/services/rpcservice.ashx"))
            {
                if (!s.equals("http://") && s.endsWith("/"))
                {
                    s = s.substring(0, s.length() - 1);
                }
                // Addresses not already ending in /services/rpcservice.ashx get
                // NetDoctorConstants.WEB_ADDRESS_SUFFIX appended before validation.
                s += NetDoctorConstants.WEB_ADDRESS_SUFFIX;
            }
            if (!URL_PATTERN.matcher(s).matches())
            {
                Logcat.e(TAG, "Illegal url:" + s);
                return result;
            }
        }
        Logcat.d(TAG, "add URI(subId:" + subSystemId + ") to database:" + s);
        // Writes under the same ServerAdress_<id> key that getUrl reads, replacing any earlier
        // value for that subsystem.
        NetHospitalDBHelper.writeConfig(context, CONFIG_KEY_SERVER_ADDRESS + "_" + subSystemId, s);
        result = true;
        
        return result;
    }
    
    /**
     * 功能：生成连接认证的Json字符串
     */
    public static String jsonConnectAuthen(String token, String PlatformOS,
            String ClientAppName, String ClientAppVersion)
    {
        // Builds the authentication body for a connection. The result is a plain JSON string with
        // no length header, ready for buildJsonDatabyte.
        JSONObject authen = new JSONObject();
        
        try
        {
            authen.put("token", token);
            authen.put("PlatformOS", PlatformOS);
            authen.put("ClientAppName", ClientAppName);
            authen.put("ClientAppVersion", ClientAppVersion);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        String senddata = authen.toString(); // 获得回应信息的Json字符串
        
        return senddata;
    }
    
    /**
     * 功能： 1. 解析服务器返回的Json数据，得到服务器推送消息信息保存到MsgSummary class里面 2. 返回值：
     * MsgSummary对象
     */
    public static MsgSummary parseJosnPushMessage(String recvData)
    {
        // Returns null for null input or when any of NewNetDiagnoseNum, Msg or Url is missing. All
        // three are required to build the summary.
        MsgSummary stMsgSummary = null;
        if (recvData != null)
        {
            try
            {
                JSONObject pushMessage = new JSONObject(recvData);
                Logcat.i(TAG, pushMessage.toString());
                // NewNetDiagnoseNum must be an integer or a numeric string for getInt to accept
                // it.
                int NewNetDiagnoseNum = pushMessage.getInt("NewNetDiagnoseNum");
                String Msg = pushMessage.getString("Msg");
                String Url = pushMessage.getString("Url");
                
                stMsgSummary = new MsgSummary(NewNetDiagnoseNum, Msg, Url);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logcat.i(TAG, "解析服务器推送的消息异常：" + e.toString());
            }
        }
        return stMsgSummary;
    }
    
}
