package com.milavo.smallbusiness.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void gdDes3RoundTripsAndMd5MatchesTheKnownDigest() {
		String json = "{\"memberId\":\"7\",\"shopName\":\"老王蔬菜\"}";
		String secret = GdDes3.encode(json);
		assertNotEquals(json, secret);
		assertEquals(json, GdDes3.decode(secret));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
	}
}
