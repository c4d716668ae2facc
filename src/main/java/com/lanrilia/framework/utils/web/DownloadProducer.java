/*
 * Writes a byte array to a servlet response as a named file, picking headers by the browser that
 * UserAgent detects from the User-Agent header. The byte-array overload with forceAttachment does
 * the work. The other overloads either default that flag to false or first read an InputStream
 * fully into memory.
 */
package com.lanrilia.framework.utils.web;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadProducer {

	public static void deliver(HttpServletRequest request, HttpServletResponse response, String fileName, String mimeType, byte[] content, boolean forceAttachment) throws IOException {
		// A null type falls back to a generic binary type, but it is only sent on the non-MSIE
		// path, since MSIE always gets a fixed content type.
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}

		UserAgent ua = new UserAgent(request.getHeader("User-Agent"));
		// The file name is adjusted per browser before it goes into Content-Disposition; for MSIE
		// fileName must not be null because replaceAll is called on it, e.g. "my file.pdf" becomes
		// "my%20file.pdf".
		switch (ua.getBrowser()) {
		case FIREFOX:
			fileName = "\"" + fileName + "\"";
			break;
		case MSIE:
			fileName = fileName.replaceAll(" ", "%20");
			break;
		default:
			break;
		}

		response.setContentLength(content.length);
		if (ua.getBrowser() == UserAgentBrowser.MSIE) {
			response.addHeader("Pragma", "public");
			response.addHeader("Expires", "0");
			response.addHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			response.addHeader("Content-Transfer-Encoding", "binary");
			response.setContentType("application-download");

			if (forceAttachment) {
				response.addHeader("Content-Disposition", "attachment; filename=" + fileName);
			} else {
				response.addHeader("Content-Disposition", "inline; filename=" + fileName);
			}
		} else {
			// Outside MSIE the disposition is always attachment, so forceAttachment only has an
			// effect for MSIE.
			response.setContentType(mimeType);
			response.addHeader("Content-Disposition", "attachment; filename=" + fileName);
		}
		// The stream is closed after the write, so nothing more can be written to this response
		// once the call returns.
		OutputStream out = response.getOutputStream();
		out.write(content);
		out.flush();
		out.close();
	}

	public static void deliver(HttpServletRequest request, HttpServletResponse response, String fileName, String mimeType, byte[] content) throws IOException {
		deliver(request, response, fileName, mimeType, content, false);
	}

	public static void deliver(HttpServletRequest request, HttpServletResponse response, String fileName, String mimeType, InputStream is) throws IOException {
		// The stream is read to its end, but not closed here.
		byte[] content = is.readAllBytes();
		deliver(request, response, fileName, mimeType, content);
	}

	public static void deliver(HttpServletRequest request, HttpServletResponse response, String fileName, String mimeType, InputStream is, boolean forceAttachment) throws IOException {
		byte[] content = is.readAllBytes();
		deliver(request, response, fileName, mimeType, content, forceAttachment);
	}
}
