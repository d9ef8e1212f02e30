/*
 * Uploads one image file on its own thread and answers through a Handler. run first checks that
 * the file decodes as an image by reading only its bounds, then reads all its bytes. upload wraps
 * the bytes with the file name in an image.upload XML-RPC call and pulls the id from the reply.
 * The static post helper is also used by the push receiver. setUploadFile must be called before
 * start; otherwise run fails and reports UPLOAD_FAIL.
 */
package com.zalredex.android.platform.network;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.zalredex.android.platform.BzGlobalDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 사진 파일을 서비스에 XML-RPC (image.upload) 로 올린다.
 * 성공하면 70 (IMAGE: 서버가 준 이미지 id, WIDTH, HEIGHT), 실패하면 71 을 핸들러에 보낸다.
 */
public class BzThreadXmlRPCImage extends Thread {
	public static final int UPLOAD_SUCCESS = 70;
	public static final int UPLOAD_FAIL = 71;

	/**
	 * Captures the text of the first param value, optionally inside a string, int or i4 tag:
	 * "<param><value><i4>123</i4>" gives "123". A value in any other tag, such as double, does not
	 * match.
	 */
	private static final Pattern RESPONSE_VALUE =
			Pattern.compile("<param>\\s*<value>\\s*(?:<(?:string|int|i4)>)?([^<]+)<");

	protected Handler mHandler;
	protected File mUploadFile = null;

	public BzThreadXmlRPCImage(Handler handler) {
		mHandler = handler;
	}

	public void setUploadFile(File file) {
		mUploadFile = file;
	}

	@Override
	public void run() {
		// Starts as the failure message so every path through run sends exactly one message.
		Message msg = mHandler.obtainMessage(UPLOAD_FAIL);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes dimensions only, without pixels; a file that is missing or not a decodable
			// image leaves width or height not positive.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mUploadFile.getPath(), options);
			if (options.outWidth <= 0 || options.outHeight <= 0) throw new IllegalArgumentException("not an image");

			// The whole file is held in memory, and its base64 form in the request is about a
			// third larger again.
			String imageId = upload(readAll(new FileInputStream(mUploadFile)));

			Bundle b = new Bundle();
			b.putString("IMAGE", imageId);
			b.putInt("WIDTH", options.outWidth);
			b.putInt("HEIGHT", options.outHeight);
			// The failure message is replaced only after upload has returned an id.
			msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
			msg.setData(b);
		} catch (Exception e) {
			// msg stays UPLOAD_FAIL
		}
		// Delivered on the Handler's own looper, not on this upload thread.
		mHandler.sendMessage(msg);
	}

	/**
	 * image.upload(파일 이름, 내용) 을 부르고 서버가 준 이미지 id 를 돌려준다.
	 */
	protected String upload(byte[] image) throws Exception {
		// Only the name needs escaping; base64 text never contains <, > or &.
		String body = "<?xml version=\"1.0\"?><methodCall><methodName>image.upload</methodName><params>"
				+ "<param><value><string>" + escape(mUploadFile.getName()) + "</string></value></param>"
				+ "<param><value><base64>" + Base64.encodeToString(image, Base64.NO_WRAP) + "</base64></value></param>"
				+ "</params></methodCall>";

		String response = new String(post(BzGlobalDefine.SERVICE_XMLRPC_URL, "text/xml", body), "UTF-8");
		Matcher matcher = RESPONSE_VALUE.matcher(response);
		// A fault reply is rejected even when the pattern also matched something in it.
		if (response.contains("<fault>") || !matcher.find()) throw new Exception("XML-RPC fault");
		// Surrounding whitespace is dropped: " 42 " becomes "42".
		return matcher.group(1).trim();
	}

	/**
	 * body 를 POST 하고 응답 내용을 돌려준다. 200 이 아니면 예외.
	 */
	static byte[] post(String address, String contentType, String body) throws Exception {
		// Package-private so BzGCMReceiver.report can share it.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The charset is appended, giving for example "text/xml; charset=utf-8", matching the
			// UTF-8 bytes written below.
			conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Only 200 counts as success; another 2xx such as 201 also throws.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + conn.getResponseCode());
			return readAll(conn.getInputStream());
		} finally {
			// Runs on failure too, so a rejected request still releases the connection.
			conn.disconnect();
		}
	}

	private static String escape(String text) {
		// & is replaced first so the & in &lt; or &gt; is not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		// Reads in 8 KB chunks until -1 and closes the stream even when a read throws.
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
			return buffer.toByteArray();
		} finally {
			in.close();
		}
	}
}
