/*
 * Performs an HTTP GET from a request's parameters and hands the outcome to deliver as a Response.
 * fetch picks an SSL or plain client by URL scheme, adds stored cookies and extra headers, then
 * executes. A 301, 302 or 307 reply with a non-empty Location sets redirectUrl and redirected and
 * calls fetch again, which then requests that address. The body becomes content when the Response
 * reports success and error text otherwise.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import com.uzmap.pkg.common.text.StringUtil;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.net.HttpClientFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class GetRequest extends BaseRequest {
	public GetRequest(RequestParam param) {
		super(param);
	}

	@Override
	protected String fetch() {
		// Early exits return this empty string without calling deliver.
		String res = "";
		if (cancelled) {
			return res;
		}

		if (param.url == null) {
			onError(new HttpError("url is invalid"));
			return res;
		}

		String url = redirected && redirectUrl != null ? redirectUrl
				: param.url;
		url = buildUrl(url);

		if (url.startsWith("https")) {
			client = HttpClientFactory.createSslClient(param);
		} else {
			client = HttpClientFactory.createClient(param);
		}

		if (client == null) {
			onError(new HttpError("client is empty!"));
			return res;
		}

		try {
			request = new HttpGet(url);
		} catch (Exception e) {
			onError(new HttpError("url is invalid"));
			return res;
		}

		String cookie = UZCoreUtil.getCookie(url);
		if (cookie != null) {
			request.addHeader("Cookie", cookie);
		}

		addHeaders();

		// If execute throws, statusCode stays 0 and headers null, so the Response below carries
		// status 0 with the fallback message.
		int statusCode = 0;
		JSONObject headers = null;
		HttpResponse response;
		try {
			response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			headers = parseHeaders(response.getAllHeaders());

			handleResponse(url, response);

			switch (statusCode) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_ACCEPTED:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			case HttpStatus.SC_NO_CONTENT:
			case HttpStatus.SC_RESET_CONTENT:
			case HttpStatus.SC_PARTIAL_CONTENT:
			case HttpStatus.SC_MULTI_STATUS: {
				HttpEntity entity = response.getEntity();
				res = readContent(entity);
				entity.consumeContent();
				break;
			}

			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				Header header = response.getFirstHeader("Location");
				String location = header.getValue();
				if (location != null && location.length() > 0) {
					redirectUrl = location;
					redirected = true;
					// The nested call delivers its own Response, so this call builds none; finally
					// still runs release once it returns.
					return fetch();
				}
				break;

			default:
				res = readContent(response.getEntity());
				if (StringUtil.isEmpty(res)) {
					res = "网络无法连接，请检查网络配置";
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = "网络无法连接，请检查网络配置";
		} finally {
			release();
		}

		Response r = new Response(statusCode);
		r.setHeaders(headers);
		if (r.success()) {
			r.setContent(res);

			if (param.cache) {
				// Keyed by the original param.url, not a redirect target.
				writeCache(param.url, res);
			}
		} else {
			r.setError(res);
		}

		deliver(r);
		return res;
	}

}
