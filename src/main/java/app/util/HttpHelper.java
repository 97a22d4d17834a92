/*
 * Static HTTP helpers for an Android app: string GET and form POST over HttpURLConnection,
 * multipart file upload, file download with progress reported through a Handler, and fetching an
 * image as a Drawable. Requests are built by createGetConnection or createPostConnection, and the
 * cookie variants add a "Cookie" header from getInfoCookie, which wraps buildInfoParam's encoded
 * JSON. buildQueryString feeds the GET-with-parameters wrappers. On failure, some methods return
 * "" or null while others rethrow a generic Exception. No state is shared between calls except the
 * TAG used for logging.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import app.dorvebex.api.BaseApi;
import app.storage.StoragePaths;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpHelper 
{
	/**
	 * Log tag for the log calls below; it is public and not final, so any code can reassign it.
	 */
	public static String TAG = "c.f.a.e.q";

	/**
	 * Posts param as a form body with the info cookie, plus an Authorization header when addition
	 * is non-empty. Returns the response body on HTTP 200, and "" on any other status or caught
	 * I/O error. param must be non-null, because a null map throws outside the caught exception
	 * types.
	 */
	public static String postFormWithAuth(String url, Map<String, Object> param, String addition) {
		StringBuilder bufferArgument = new StringBuilder();
		HttpURLConnection con = null;
		PrintWriter out = null;
		try {
			//form表单
			Set<String> keys = param.keySet();
			for(String key:keys){
				Object value = param.get(key);
				if(value!=null){
					// Values are appended without URL encoding, and null values are dropped. The
					// key order is whatever the map's keySet iteration gives.
					bufferArgument.append(key).append("=").append(value).append("&");
				}
			}

			// Headers have to be set here, before getOutputStream connects the request, since
			// HttpURLConnection rejects new request properties once it is connected.
			con = HttpHelper.openCookiePostConnection(new URL(url),getUserAgent(),getInfoCookie());
			if (!TextUtils.isEmpty(addition)){
                con.setRequestProperty("Authorization", addition);
            }
			out = new PrintWriter(con.getOutputStream());
			if(bufferArgument.length()>0){
				// Drops the trailing '&'. For example, {a=1, b=2} builds "a=1&b=2&" and sends
				// "a=1&b=2". An empty or all-null map sends an empty body.
				out.write(bufferArgument.substring(0, bufferArgument.length()-1));
			}
			out.flush();
			// getResponseCode completes the request and reads the status line. Only 200 counts as
			// success; 201 or 204 still fall through to "".
			int responseCode = con.getResponseCode();
			if(responseCode==HttpURLConnection.HTTP_OK){
				InputStream in =con.getInputStream();
				StringBuilder result = new StringBuilder();
				byte[] buffer = new byte[1024];
				int length = -1;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while((length=in.read(buffer))!=-1){
					bytes.write(buffer,0,length);
				}
				// ByteArrayOutputStream.toString decodes the bytes with the platform default
				// charset, not the response's declared charset.
				result.append(bytes.toString());
				in.close();
				return result.toString();
			}
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage()); //没有连接上网络
		}
		catch (UnknownHostException e) {			//处理DNS解析错误
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		}
		catch(SocketException  e){
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		}catch (SocketTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());

		}catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(),e);

		} catch (IOException e) {
			// ClientProtocolException and the socket exceptions are all IOException subclasses, so
			// they must be caught before this general catch for their own handlers to run.
			Log.d(TAG, e.getMessage(),e);

		}
		return "";
	}
	/**
	 * Downloads address into savePath with a GET that carries the info cookie, sending percent
	 * progress to handler. Returns the file on HTTP 200 and null otherwise.
	 */
	public static File downloadFile(String file_name, String address, String savePath, Handler handler, String cookie) {

		try {
			File file = new File(savePath);
			File diroot = file.getParentFile();

			// The file is created up front only when its parent directory was just made. If the
			// directory already existed, FileOutputStream creates or truncates the file below.
			if (!diroot.exists()) {
				if (!diroot.mkdirs())  {
					return null;
				}
				if (!file.exists() && !file.createNewFile()) {
					return null;
				}
			}

			URL url = new URL(address);
			{
				HttpURLConnection conn = openCookieGetConnection(url,getUserAgent(),getInfoCookie());
				{

					int respondeCode = conn.getResponseCode();
					if (respondeCode == HttpURLConnection.HTTP_OK) {

						{
							InputStream is = conn.getInputStream();
							FileOutputStream fos = null;
							try {

							fos = new FileOutputStream(file);
							byte[] bytes = new byte[4816];

							int readLength = -1;
							int total = 0;
							// getContentLength returns -1 when the server gives no length. Zero is
							// raised to 1 so the division below cannot fail, and the length > 0
							// guard then skips progress for unknown lengths.
							int length = conn.getContentLength();
							if (length == 0) {
								length = 1;
							}

							while ((readLength = is.read(bytes)) > 0) {
								fos.write(bytes, 0, readLength);
								total += readLength;
								if (handler != null && length > 0) {
									// 每次进度都需要新的 Message，已发送的不能再次发送
									Message msg = handler.obtainMessage();
									// what = 1 marks a progress message, and obj is an Integer
									// percent. For example, 2408 of 4816 bytes gives 50.
									msg.what = 1;
									// The multiply happens in long arithmetic so large files don't
									// overflow. A 30,000,000-byte total times 100 already exceeds
									// the int range.
									msg.obj = (int) (total * 100L / length);
									handler.sendMessage(msg);
								}
							}

							fos.flush();
							} finally {
								try {
									if (fos != null) {
										fos.close();
									}
								} finally {
									is.close();
								}
							}
						}
						return file;
					}
				}
			}}
		catch (IOException e) {

			// Any I/O failure, including a bad URL, is printed and turns into a null return.
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Downloads with an Apache HttpClient, sending the WebView CookieManager's cookies for this
	 * address instead of the info cookie. The body goes to savePath + ".tmp", and that file is
	 * renamed to savePath only after the whole body has been written.
	 */
	public static File downloadFileWithCookie(String file_name,String address, String savePath,
			Handler handler) {


		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;

		try 
		{

			URL url = new URL(address);
			URI uri = url.toURI();


			// 先写入临时文件，下载完成后再改名
			File temp = new File(savePath + ".tmp");
			HttpClient httpClient = createHttpClient();

			HttpGet httpRequest = new HttpGet(uri);
			
			CookieManager mgr = CookieManager.getInstance();
			if(mgr!=null){
				String cookieString = mgr.getCookie(address);
				if(cookieString!=null && !TextUtils.isEmpty(cookieString)){
					httpRequest.setHeader("cookie",cookieString);
				}
			}
			//get的方式发送请求
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// A non-200 status returns before any temp file is touched. The finally block still
			// runs with both streams null.
			if(HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			inStream = new BufferedInputStream(inputStream, 10 * 1024);
			if (!temp.exists()) {
				File diroot = temp.getParentFile();
				if (diroot!=null && !diroot.exists()) {
					diroot.mkdirs();
				}
				temp.createNewFile();
			}

			// Opening with append=false truncates a temp file left by an earlier attempt, so a
			// retry starts from zero bytes.
			outStream = new BufferedOutputStream(new FileOutputStream(temp,false),10 * 1024);
			byte[] temp_byte = new byte[10 * 1024];

			if (handler == null) {
				while (true) {
					int readlength = -1;
					readlength = inStream.read(temp_byte);
					if (readlength == -1) {
						break;
					}
					outStream.write(temp_byte, 0, readlength);
				}
			} else {

				long data_length = httpEntity.getContentLength();

				long total_length = 0;
				{
					// Before reading, the handler gets what = -2 with obj Long -1 when the length
					// is unknown, or what = 0 with null obj when it is known.
					if (-1 == data_length) {
						handler.sendMessage(handler.obtainMessage(-2, new Long(-1)));
					} else {
						handler.sendMessage(handler.obtainMessage(0, null));
					}

					while (true) {

						int readlength = -1;
						readlength = inStream.read(temp_byte);
						if (-1 == readlength) {
							break;
						}
						outStream.write(temp_byte, 0, readlength);
						total_length += readlength;

						// "what" carries the percent and obj the status text. The long result is
						// turned into an Integer through its string form; for example, 5120 of
						// 20480 bytes gives what = 25. An unknown length gives no percent.
						if (-1 != data_length) {
							handler.sendMessage(handler.obtainMessage(
									Integer.valueOf(
											100L * total_length / data_length + ""),
									"正在下载 " + (file_name == null ? "文件" : file_name)));
						}
					}
				}
			}
			outStream.flush();

			File file = new File(savePath);
			// The rename replaces the temp name with savePath, so a partly written download never
			// sits under the final name.
			temp.renameTo(file);
			return file;
		} catch (URISyntaxException e) { Log.d(TAG , e.getMessage(), e); } 
		catch (ClientProtocolException e) { Log.d(TAG , e.getMessage(), e); }
		catch (IOException e) { Log.d(TAG , e.getMessage(), e); } 
		finally 
		{
			// Runs on every path, including the early null return, and swallows any close failure.
			try 
			{
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {}
		}
		return null;
	}

	/**
	 * Makes two GET requests for the same URL. The first decodes only the image bounds to choose a
	 * sample size for a 360x480 target, and the second decodes the downscaled bitmap. Any
	 * exception gives null.
	 */
	public static Drawable fetchDrawable(String urlString) {
		Drawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeStream fills in outWidth and outHeight but allocates
			// no pixels, so the first download is used only for measuring.
			options.inJustDecodeBounds = true;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(urlString);
			HttpResponse resp = client.execute(getRequest);
			InputStream in = resp.getEntity().getContent();
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int inSampleSize = BitmapUtils.calculateInSampleSize(options, 360, 480);

			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			// The stream from the first request was consumed by the bounds pass, so the image is
			// fetched again to decode the pixels.
			resp = client.execute(getRequest);
			in = resp.getEntity().getContent();
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			drawable = new BitmapDrawable(bitmap);
			// The bounds are set to the bitmap's own size so the drawable can be drawn, for
			// example inside a text span, without further sizing.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}


	/**
	 * Builds the cookie value "ymtinfo= " followed by the encoded info, with a space after '='.
	 */
	public static String getInfoCookie(){
		return String.format("%s= %s","ymtinfo",buildInfoParam());
	}
    /**
     * Serialises uid, resource, app_name and ext_version to JSON, Base64-encodes that with
     * Base64Encoder, then URL-encodes the result so characters such as '+', '/' and '=' become
     * percent escapes. On an exception it returns whatever infoParam held at that point, which is
     * "" if the failure came before encoding.
     */
    public static String buildInfoParam() {
		String infoParam="";
    	JSONObject infoParamJson = new JSONObject();	 	
    	try {
			infoParamJson.put("uid",BaseApi.getUserId());
			infoParamJson.put("resource", "app");
	    	infoParamJson.put("app_name", StoragePaths.appName);
	    	infoParamJson.put("ext_version", "1");
	    	infoParam =  Base64Encoder.encodeBase64(infoParamJson.toString());
	    	infoParam = URLEncoder.encode(infoParam,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	return infoParam;
    }

	/**
	 * Each call returns a new client with 8-second connect and read timeouts, a 10 KB socket
	 * buffer, redirects followed and HTTP/1.1, so no connection pool is shared between downloads.
	 */
	public static DefaultHttpClient createHttpClient() {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
		HttpConnectionParams.setSoTimeout(params, 8 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 10 * 1024);
		HttpClientParams.setRedirecting(params, true);
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		return httpClient;
	}

	public static HttpURLConnection openCookieGetConnection(URL url,String userAgent,String infoCookie) throws IOException 
	{
		HttpURLConnection conn = createGetConnection(url, userAgent);
		// The connection is not yet connected here, so callers can still add headers such as
		// Authorization.
		conn.setRequestProperty("Cookie", infoCookie);
		return conn;
	}

	public static HttpURLConnection openCookiePostConnection(URL url,String userAgent,String infoCookie) throws IOException 
	{
		HttpURLConnection conn = createPostConnection(url, userAgent);
		conn.setRequestProperty("Cookie", infoCookie);
		return conn;
	}

	public static HttpURLConnection createGetConnection(URL url,String userAgent) throws IOException {
		// openConnection only creates the object; nothing goes over the network until the response
		// code or a stream is requested.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("User-Agent", userAgent);
		
		return conn;
	}

	public static HttpURLConnection createPostConnection(URL url,String userAgent) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		// setDoOutput is required before getOutputStream can be used to write the form or
		// multipart body.
		conn.setDoOutput(true);
		conn.setRequestProperty("User-Agent", userAgent);
		return conn;
	}

	/**
	 * 将param参数变为"name=value&name2=value2&..."形式
	 * null值的参数不放入
	 */
	public static String buildQueryString(Map<String,Object> param){
		if(param==null || param.isEmpty()){
			return null;
		}
		StringBuilder queryStr=new StringBuilder();
		Set<String> keys = param.keySet();
		for(String k:keys){
            Object v = param.get(k);
			if(v!=null){
                // A List value repeats the key once per non-null element. For example, {id=[1,
                // null, 2], q=x} gives "id=1&id=2&q=x", with key order taken from the map. Values
                // are not URL-encoded.
                if(v instanceof List){
                    List<?> lv = (List<?>)v;
                    for(Object o:lv){
                        if(o!=null){
							queryStr.append(k).append("=").append(o).append("&");
						}
					}
                }else{
                    queryStr.append(k).append("=").append(v).append("&");
                }
			}
		}
		String resultStr = queryStr.toString();
		if(resultStr.endsWith("&")){
			resultStr = resultStr.substring(0, resultStr.length()-1);
		}
		// A map whose values are all null gives "", whereas an empty or null map gives null. Both
		// callers treat either result as "no query".
		return resultStr;
	}
	/**
	 * "appName/4.8.9"
	 */
	public static String getUserAgent(){
		return StoragePaths.appName + "/4.8.9";
	}

	/**
	 * Plain GET with no cookie. Returns "" on a non-200 status or an I/O error, which callers
	 * cannot tell apart from an empty 200 body.
	 */
	public static String httpGet(String url) {
		try {
			URL uri = new URL(url);
			{
				HttpURLConnection conn = createGetConnection(uri,getUserAgent());

				{

					int respondeCode = conn.getResponseCode();
					if (respondeCode == HttpURLConnection.HTTP_OK)
					{
						InputStream in = conn.getInputStream();
						StringBuilder result = new StringBuilder();
						byte[] buffer = new byte[1024];
						int length = -1;
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						while ((length = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, length);
						}
						result.append(bytes.toString());
						in.close();
						return result.toString();
					}
				}
			}}
		catch (ConnectTimeoutException e) 
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage()); //没有连接上网络
		}
		catch (UnknownHostException e) {			
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		}
		catch(SocketException  e)
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		} 
		catch (SocketTimeoutException e)
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		}
		catch (ClientProtocolException e) 
		{
			Log.e(TAG , e.getMessage(), e);
		}
		catch (IOException e) 
		{
			Log.e(TAG , e.getMessage(), e);
		} 

		return "";
	}


	public static String getWithParams(String url, Map<String,Object> param) {
        String queryStr=buildQueryString(param);
        url = (queryStr==null||queryStr.equals("")?url:url+"?"+queryStr);
        return httpGet(url);
	}


	/**
	 * Like httpGet but with the info cookie. A network or I/O failure is logged and rethrown as an
	 * Exception that carries only a fixed message and no cause, while a non-200 status still
	 * returns "".
	 */
	public static String httpGetWithCookie(String url,String userAgent) throws Exception{

		try {
			URL uri = new URL(url);
			{
				HttpURLConnection conn = HttpHelper.openCookieGetConnection(uri,getUserAgent(),getInfoCookie());

				{

					int respondeCode = conn.getResponseCode();
					if (respondeCode == HttpURLConnection.HTTP_OK)
					{
						InputStream in = conn.getInputStream();
						StringBuilder result = new StringBuilder();
						byte[] buffer = new byte[1024];
						int length = -1;
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						while ((length = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, length);
						}
						result.append(bytes.toString());
						in.close();
						return result.toString();
					}
				}
			}}
		catch (ConnectTimeoutException e) 
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage()); //没有连接上网络
			throw new Exception("网络异常");
		}
		catch (UnknownHostException e) {			
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		}
		catch(SocketException  e)
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} 
		catch (SocketTimeoutException e)
		{
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		}
		catch (ClientProtocolException e) 
		{ 
			Log.d(TAG , e.getMessage(), e);
			throw new Exception("网络异常");
		}
		catch (IOException e) 
		{ 
			Log.d(TAG , e.getMessage(), e);
			throw new Exception("网络异常");
		} 

		return "";
	}


	

	public static String getWithQuery(String url,Map<String,Object> param, String userAgent ) throws Exception {

		String queryStr=buildQueryString(param);
		url = (queryStr==null||queryStr.equals("")?url:url+"?"+queryStr);
		
		// The cookie-bearing counterpart of getWithParams, so failures reach the caller as an
		// exception instead of "".
		return httpGetWithCookie(url,userAgent);
	}

	/**
	 * Same form encoding and success rule as postFormWithAuth, but without a cookie or
	 * Authorization header. Failures give "".
	 */
	public static String postForm(String url, Map<String,Object> param )
	{
		StringBuilder bufferArgument = new StringBuilder();
		HttpURLConnection con = null;
		PrintWriter out = null;
		try {
			//form表单
			Set<String> keys = param.keySet();
			for(String key:keys){
				Object value = param.get(key);
				if(value!=null){
					bufferArgument.append(key).append("=").append(value).append("&");
				}
			}
			
		    con = HttpHelper.createPostConnection(new URL(url),getUserAgent());
			out = new PrintWriter(con.getOutputStream());
			if(bufferArgument.length()>0){
				out.write(bufferArgument.substring(0, bufferArgument.length()-1));
			}
			out.flush();
			int responseCode = con.getResponseCode();
			if(responseCode==HttpURLConnection.HTTP_OK){
				InputStream in =con.getInputStream();
				StringBuilder result = new StringBuilder();
				byte[] buffer = new byte[1024];
				int length = -1;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while((length=in.read(buffer))!=-1){
					bytes.write(buffer,0,length);
				}
				result.append(bytes.toString());
				in.close();
				return result.toString();
			}
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage()); //没有连接上网络

		}
		catch (UnknownHostException e) {			//处理DNS解析错误
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());

		}
		catch(SocketException  e){
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
		}catch (SocketTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());

		}catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(),e);

		} catch (IOException e) {
			Log.d(TAG, e.getMessage(),e);

		}
		return "";
	}
	

	/**
	 * Form POST with the info cookie. A caught network or I/O failure becomes an Exception with a
	 * fixed message, while a non-200 status returns "".
	 */
	public static String postFormWithCookie(String url, Map<String,Object> param, String userAgent) throws Exception 
	{
		StringBuilder bufferArgument = new StringBuilder();
		HttpURLConnection con = null;
		PrintWriter out = null;
		
		try {
			//form表单
			Set<String> keys = param.keySet();
			for(String key:keys){
				Object value = param.get(key);
				if(value!=null){
					bufferArgument.append(key).append("=").append(value).append("&");
				}
			}
			
		    con = HttpHelper.openCookiePostConnection(new URL(url),getUserAgent(),getInfoCookie());
			out = new PrintWriter(con.getOutputStream());
			if(bufferArgument.length()>0){
				out.write(bufferArgument.substring(0, bufferArgument.length()-1));
			}
			out.flush();
			int responseCode = con.getResponseCode();
			if(responseCode==HttpURLConnection.HTTP_OK)
			{
				InputStream in =con.getInputStream();
				StringBuilder result = new StringBuilder();
				byte[] buffer = new byte[1024];
				int length = -1;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while((length=in.read(buffer))!=-1){
					bytes.write(buffer,0,length);
				}
				result.append(bytes.toString());
				in.close();
				return result.toString();
			}
		} catch (ConnectTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage()); //没有连接上网络
			throw new Exception("网络异常");
		}
		catch (SocketTimeoutException e) {
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		}
		catch (UnknownHostException e) {			//处理DNS解析错误
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		}
		catch(SocketException  e){
			Log.e(TAG, "HttpGet Method failed: " + e.getMessage());
			throw new Exception("网络异常");
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(),e);
			throw new Exception("网络异常");
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(),e);
			throw new Exception("网络异常");
		}
		return "";
	}

	/**
	 * 上传文件
	 */
	public static String uploadFile(String uploadUrl,HashMap<String,Object> params,String fileFullName,String fileFormFieldName)throws Exception{
		HttpURLConnection con = null;
		// The multipart boundary is a random UUID with its dashes removed, giving 32 hex
		// characters that are very unlikely to appear in the file bytes.
		String ud = UUID.randomUUID().toString().replace("-", "");
		String ubr = "\r\n";
		String endline = "--" + ud + "--";
		con = createPostConnection(new URL(uploadUrl), getUserAgent());
		con.setConnectTimeout(20000);
		con.setReadTimeout(20000);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + ud);
		// getOutputStream connects the request, so every header, including the multipart
		// Content-Type, must be set before this point.
		DataOutputStream os = new DataOutputStream(con.getOutputStream());
		FileInputStream is = null;
		try {
		StringBuilder sb = new StringBuilder();
		File f = new File(fileFullName);
		is = new FileInputStream(f);
		// Each part opens with CRLF, "--", the boundary and CRLF. The file part comes first, its
		// headers end with a blank line, and its raw bytes follow.
		sb.append(ubr).append("--").append(ud).append(ubr);
        sb.append("Content-Disposition:form-data; name=\"").append(fileFormFieldName).append("\"; ");
        sb.append("filename=\"").append(f.getName()).append("\"").append(ubr);
        sb.append("Content-Type:binary/octet-stream").append(ubr).append(ubr);
        os.write(sb.toString().getBytes());
        byte[] bfile = new byte[4096];
        int rs = 0;
        
        while((rs=is.read(bfile))>0){
           os.write(bfile,0,rs);
        }
        
        // The builder is cleared and reused for the text parts after the file. params must be
        // non-null, and a null value is sent as the text "null" through String.valueOf.
        sb.delete(0, sb.length());
        
        Set<Entry<String,Object>> entrys = params.entrySet();
        for(Entry<String,Object> en:entrys){
              String key = en.getKey();
              String value = String.valueOf(en.getValue());
              sb.append(ubr).append("--").append(ud).append(ubr);
              sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(ubr).append(ubr);
              sb.append(value);
        }
        
        // The header text is encoded with the platform default charset, so non-ASCII field names
        // or values depend on the device locale.
        os.write(sb.toString().getBytes());
        // The closing delimiter is "--" + boundary + "--", preceded by a line break and followed by a blank line.
        os.write(("\r\n"+endline+"\r\n\r\n").getBytes());
        os.flush();
        } finally {
            try {
                os.close();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        
        // The response is read only after the request stream is closed. A non-200 status returns
        // null here, unlike the form posts, which return "", and exceptions reach the caller
        // unchanged.
        if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
			InputStream respis = con.getInputStream();
			StringBuilder result = new StringBuilder();
			byte[] buffer = new byte[1024];
			int length = -1;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while((length=respis.read(buffer))!=-1){
				bytes.write(buffer,0,length);
			}
			result.append(bytes.toString());
			LogHelper.log("uplaod", result);
			respis.close();
			return result.toString();
		}
        
		return null;
	}
	
}
