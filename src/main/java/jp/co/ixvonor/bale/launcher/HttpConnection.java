/*
 * Thin blocking wrappers over the Apache HTTP client for GET and POST. Each one builds the
 * request, copies optional headers, executes it on a new DefaultHttpClient and returns the body
 * decoded as UTF-8. A non-200 status or any exception is only logged, and the caller gets null, so
 * null is the only failure signal.
 */
package jp.co.ixvonor.bale.launcher;

import java.util.Map;
import java.util.Map.Entry;

import jp.co.ixvonor.bale.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final
class HttpConnection
{
	/**
	 * toString yields the MIME text, so a constant's toString can be passed as the contentType
	 * argument of post.
	 */
	public enum ContentType
	{
		APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded")
		;

		private final String asString_;

		private ContentType(String asString)
		{
			asString_ = asString;
		}

		@Override
		public String toString()
		{
			return asString_;
		}
	}

	/**
	 * headers may be null. setHeader replaces any earlier header of the same name, so only one
	 * value per key is sent.
	 */
	public static String get(String url, Map<String, String> headers)
	{
		String result;
		result = null;
		try
		{
			HttpGet get;
			get = new HttpGet(url);
			if(headers != null)
			{
				for(Entry<String,String> header : headers.entrySet())
				{
					get.setHeader(header.getKey(), header.getValue());
				}
			}
			HttpClient client;
			client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(get);
			int status;
			status = response.getStatusLine().getStatusCode();
			if(status != 200)
			{
				Log.print("bad status : " + status);
			}
			else
			{
				HttpEntity entity;
				entity = response.getEntity();
				result = EntityUtils.toString(entity, "UTF-8");
			}
		}
		catch(Exception e)
		{
			Log.print(e);
		}
		return result;
	}

	/**
	 * content is sent as one non-chunked string entity with the given content type. Status
	 * handling and the null result on failure match get.
	 */
	public static String post
		(String url, Map<String,String> headers, String contentType, String content)
	{
		String result;
		result = null;
		try
		{
			HttpPost post = new HttpPost(url);
			if(headers != null)
			{
				for(Entry<String,String> header : headers.entrySet())
				{
					post.setHeader(header.getKey(), header.getValue());
				}
			}

			StringEntity entity;
			entity = new StringEntity(content);
			entity.setChunked(false);
			entity.setContentType(contentType);
			post.setEntity(entity);

			HttpClient client;
			client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(post);
			int status;
			status = response.getStatusLine().getStatusCode();
			if(status == 200)
			{
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			else
			{
				Log.print("bad status : " + status);
			}
		}
		catch(Exception e)
		{
			Log.print(e);
		}
		return result;
	}
}
