/*
 * Checks how LoginResultBean.parseJson turns a login reply's JSON into a bean and decides success.
 * A reply with a uid and ret of 0 succeeds, while a refusal, or a reply with no uid at all, does
 * not.
 */
package cn.mitenix.kartor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginResultBeanTest {

    @Test
    public void loginReplyAsTheServerSendsIt() {
        LoginResultBean bean = LoginResultBean.parseJson("{\"uid\":\"1001\",\"ret\":0,\"lna\":\"10001\",\"nna\":\"Tom\","
                + "\"stel\":\"13800000000\",\"sex\":1,\"ipa\":\"/head/1001.jpg\",\"sty\":2,\"utp\":1}");
        assertTrue(bean.isLoginSuccess());
        assertEquals("1001", bean.getUserId());
        // getUserName returns the lna value, not nna.
        assertEquals("10001", bean.getUserName());
        assertEquals(1, bean.getUserType());
    }

    @Test
    public void refusedOrBrokenReplyIsNoSuccess() {
        assertFalse(LoginResultBean.parseJson("{\"uid\":\"\",\"ret\":1}").isLoginSuccess());
        LoginResultBean noUid = LoginResultBean.parseJson("{\"ret\":0}");
        assertFalse(noUid.isLoginSuccess());
        // With no utp key, the user type reads as Integer.MIN_VALUE rather than 0.
        assertEquals(Integer.MIN_VALUE, noUid.getUserType());
    }
}
