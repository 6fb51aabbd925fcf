/*
 * Sends a campaign-issue request as a URL-encoded form POST with a session header and turns the
 * JSON reply into a Responce. issueImpl validates each argument, builds the form body, posts it
 * through HttpConnection.post and hands the raw reply string to parse. parse converts the numeric
 * "result" code and each campaign's numeric "status" code through two static lookup tables filled
 * once by the static initializer. A null reply, or any exception while parsing, makes the result
 * null.
 */
package jp.co.ixvonor.bale.launcher;

import android.annotation.SuppressLint;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixvonor.bale.CampaignIssue;
import jp.co.ixvonor.bale.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractCampaignIssue implements CampaignIssue
{
	/**
	 * Maps the reply's numeric "result" field to Responce.Result; a code missing from this table
	 * makes parse return null.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Responce.Result> resultMap_ = new HashMap<Integer, Responce.Result>();
	/**
	 * Maps each campaign's numeric "status" field to Responce.Status; one unmapped status makes
	 * parse reject the whole reply.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Responce.Status> statusMap_ = new HashMap<Integer, Responce.Status>();

	static
	{
		// The same code 9 means SERVER_ERROR as a result and FAILED_CODE_AUTHENTICATION as a
		// status.
		final int errorCode = 9;

		resultMap_.put(  0, Responce.Result.OK                      );
		resultMap_.put(  4, Responce.Result.BAD_BREAK_SESSION       );
		resultMap_.put(  6, Responce.Result.MAINTENANCE             );
		resultMap_.put(errorCode, Responce.Result.SERVER_ERROR      );

		statusMap_.put(  1, Responce.Status.OK                        );
		statusMap_.put(  4, Responce.Status.EXPIRATION                );
		statusMap_.put(  5, Responce.Status.NOT_EXIST                 );
		statusMap_.put( 10, Responce.Status.INCOMPATIBLE_ACCOUNT      );
		statusMap_.put( 11, Responce.Status.BANNED_ACCOUNT            );
		statusMap_.put( 17, Responce.Status.NOT_ENOUGH_RIGHT          );
		statusMap_.put( 12, Responce.Status.MAX_DISTRIBUTION          );
		statusMap_.put(errorCode, Responce.Status.FAILED_CODE_AUTHENTICATION  );
	}

	/**
	 * Rejects a null argument with NullPointerException and an empty string or a non-positive
	 * version with IllegalArgumentException or IllegalStateException, all before any network use.
	 * It then posts the form and returns the parsed reply, or null when there is no reply or it
	 * cannot be parsed.
	 */
	protected static Responce issueImpl(String binaryId, int applicationVersion, String xorCode, String breakSession, String url, String productId)
	{
		if (binaryId == null)
		{
			throw new NullPointerException("binaryId is null");
		}
		if (binaryId.isEmpty())
		{
			throw new IllegalArgumentException("binatyId is empty");
		}
		if (applicationVersion <= 0)
		{
			throw new IllegalArgumentException("version <= 0");
		}
		if (xorCode == null)
		{
			throw new NullPointerException("deviceId is null");
		}
		if (xorCode.isEmpty())
		{
			throw new IllegalArgumentException("deviceId is empty");
		}
		if (breakSession == null)
		{
			throw new NullPointerException("breakSession is null");
		}
		if (breakSession.isEmpty())
		{
			throw new IllegalStateException("breakSession is empty");
		}
		if (url == null)
		{
			throw new NullPointerException("url is null");
		}
		if (url.isEmpty())
		{
			throw new IllegalStateException("url is empty");
		}
		if (productId == null)
		{
			throw new NullPointerException("campaignId is null");
		}
		if (productId.isEmpty())
		{
			throw new IllegalStateException("campaignId is empty");
		}

		Map<String, String> headers = new HashMap<String, String>();

		// breakSession travels as the brksession header, not in the form body.
		headers.put("brksession", breakSession);

		// Values are concatenated as given and ostype is fixed to 1; for example, a version of 3
		// becomes appver=3.
		String body = "campaign_id=" + productId + "&" + "binid=" + binaryId + "&" + "appver=" + String.valueOf(applicationVersion) + "&" + "xc=" + xorCode + "&" + "ostype=1";
		String responce = HttpConnection.post(url, headers, HttpConnection.ContentType.APPLICATION_X_WWW_FORM_URLENCODED.toString(), body);

		return parse(responce);
	}

	private static Responce parse(String responce)
	{
		Responce responceObject = null;

		if (responce != null)
		{
			try
			{
				JSONObject responceJson = new JSONObject(responce);

				int resultValue = responceJson.getInt("result");

				Responce.Result result = resultMap_.get(resultValue);
				if (result == null)
				{
					// Thrown only to reach the catch below, so an unknown result code yields null.
					throw new IllegalArgumentException("value not match");
				}

				if (result != Responce.Result.OK)
				{
					// Non-OK replies carry a URL-encoded reason in "rmes", decoded as UTF-8, and
					// have no campaign list.
					String reason = responceJson.getString("rmes");
					responceObject = new Responce(result, URLDecoder.decode(reason, "UTF-8"), null);
				}
				else
				{
					JSONArray campaignListJson = responceJson.getJSONArray("camplist");

					// An OK reply with no campaigns is treated as malformed and yields null.
					if (campaignListJson.length() == 0)
					{
						throw new IllegalStateException("camplist is empty");
					}

					List<Responce.Campaign> campaignList = new ArrayList<Responce.Campaign>();

					for (int i = 0, end = campaignListJson.length(); i < end; i++)
					{
						JSONObject campaignJson = campaignListJson.getJSONObject(i);

						// For example, statuses 1 and 17 become OK and NOT_ENOUGH_RIGHT, while
						// status 2 has no entry and makes the whole reply null, not a partial
						// list.
						Responce.Status status = statusMap_.get(campaignJson.getInt("status"));
						
						if (status == null)
						{
							throw new RuntimeException("value not match");
						}

						campaignList.add(new Responce.Campaign(campaignJson.getString("campaignid"), campaignJson.getString("distcampaignid"), status, campaignJson.getString("returncode")));
					}

					responceObject = new Responce(result, null, campaignList);
				}
			}
			catch (Exception exception)
			{
				// Catches JSON, decoding and the deliberate exceptions above alike; responceObject
				// stays null.
				Log.print(exception);
			}
		}

		return responceObject;
	}
}
