/*
 * Parses user-agent headers into browser, version, HTML level and mobile flag, and checks that a
 * parsed agent matches only its own header. Drives DownloadProducer with mock request and response
 * objects and checks the headers and body it writes. Download behaviour follows the browser read
 * from the request's User-Agent header, so the same file gets different headers for Firefox and
 * Internet Explorer.
 */
package com.lanrilia.framework.utils.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class WebTest {

    static final String FIREFOX = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:115.0) Gecko/20100101 Firefox/115.0";
    static final String MSIE = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1; Trident/5.0)";
    static final byte[] CONTENT = {1, 2, 3};

    /**
     * The pipe delimiter is needed because agent strings contain commas, and the NULL token
     * becomes a null header, whose expected name is the empty string.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', nullValues = "NULL", value = {
            FIREFOX + "|FIREFOX|115|0|5|false|Firefox 115.0",
            "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36"
                    + "|CHROME|120|0|5|true|Chrome 120.0",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Mobile/15E148 Safari/604.1"
                    + "|SAFARI|17|1|5|true|Safari 17.1",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.102 Safari/537.36 Edge/18.19041"
                    + "|EDGE|18|19041|5|false|Microsoft Edge 18.19041",
            MSIE + "|MSIE|9|0|4|false|Internet Explorer 9 COMPATIBILITY MODE",
            "NULL|UNKNOWN|0|0|4|false|''"})
    void parsesUserAgents(String header, UserAgentBrowser browser, int hi, int lo, int htmlLevel, boolean mobile, String name) {
        // Edge is detected even though its header also carries a Chrome token. Safari's version
        // comes from its Version token. The MSIE 7.0 header with Trident/5.0 is reported as
        // version 9 in compatibility mode.
        UserAgent ua = new UserAgent(header);

        assertEquals(browser, ua.getBrowser());
        assertEquals(hi, ua.getVersionHi());
        assertEquals(lo, ua.getVersionLo());
        assertEquals(htmlLevel, ua.getHtmlLevel());
        assertEquals(mobile, ua.isMobile());
        assertEquals(name, ua.getBrowserName());
    }

    @Test
    void revalidate() {
        // A parsed agent matches only the exact header it came from, and a null on either side
        // never matches.
        assertTrue(new UserAgent(FIREFOX).revalidate(FIREFOX));
        assertFalse(new UserAgent(FIREFOX).revalidate(MSIE));
        assertFalse(new UserAgent((String) null).revalidate(FIREFOX));
        assertFalse(new UserAgent(FIREFOX).revalidate((String) null));
    }

    /**
     * The file name contains a space, so its encoding shows in the Content-Disposition header.
     */
    private static MockHttpServletResponse deliver(String userAgent, String mimeType, boolean forceAttachment) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("User-Agent", userAgent);
        MockHttpServletResponse response = new MockHttpServletResponse();
        DownloadProducer.deliver(request, response, "my file.pdf", mimeType, new ByteArrayInputStream(CONTENT), forceAttachment);
        return response;
    }

    @Test
    void downloads() throws Exception {
        MockHttpServletResponse firefox = deliver(FIREFOX, "application/pdf", false);
        // Firefox gets the raw name in quotes and an attachment disposition even without forcing.
        assertEquals("attachment; filename=\"my file.pdf\"", firefox.getHeader("Content-Disposition"));
        assertEquals("application/pdf", firefox.getContentType());
        assertEquals(3, firefox.getContentLength());
        assertArrayEquals(CONTENT, firefox.getContentAsByteArray());

        MockHttpServletResponse msie = deliver(MSIE, "application/pdf", false);
        assertEquals("inline; filename=my%20file.pdf", msie.getHeader("Content-Disposition"));
        assertEquals("application-download", msie.getContentType());
        assertEquals("public", msie.getHeader("Pragma"));
        assertEquals("must-revalidate, post-check=0, pre-check=0", msie.getHeader("Cache-Control"));
        assertArrayEquals(CONTENT, msie.getContentAsByteArray());
        assertEquals("attachment; filename=my%20file.pdf", deliver(MSIE, "application/pdf", true).getHeader("Content-Disposition"));

        // An agent that matches no known browser, sent with no MIME type, falls back to
        // application/octet-stream.
        assertEquals("application/octet-stream", deliver("curl/8.0", null, false).getContentType());
    }

    @Test
    void downloadsTheWholeStream() throws Exception {
        // available() reports only the first part of a stream made of two.
        MockHttpServletResponse plain = new MockHttpServletResponse();
        // The five-argument form leaves out forceAttachment; both forms must read the stream to
        // its end.
        DownloadProducer.deliver(new MockHttpServletRequest(), plain, "f", null, twoParts());
        MockHttpServletResponse forced = new MockHttpServletResponse();
        DownloadProducer.deliver(new MockHttpServletRequest(), forced, "f", null, twoParts(), true);

        assertArrayEquals(new byte[] {1, 2, 3, 1, 2, 3}, plain.getContentAsByteArray());
        assertArrayEquals(new byte[] {1, 2, 3, 1, 2, 3}, forced.getContentAsByteArray());
    }

    /**
     * Returns two copies of CONTENT, read one after the other.
     */
    private static InputStream twoParts() {
        return new SequenceInputStream(new ByteArrayInputStream(CONTENT), new ByteArrayInputStream(CONTENT));
    }
}
