/*
 * Covers CardAttachmentParser.parse over JSON text. A messageType of "pay" gives
 * PaymentAttachment, and msgtype 101 or 102 with an info array gives ReceiveInviteAttachment, even
 * when the array is empty. Another msgtype, a missing info, non-JSON text or null gives null.
 */
package com.netease.nim.uikit.session.extension;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardAttachmentParserTest {
    private final CardAttachmentParser parser = new CardAttachmentParser();

    @Test
    public void picksTheCardFromItsBeanAndNoCardForAnythingElse() {
        assertTrue(parser.parse("{'messageType':'pay','msgtype':101,'info':['a']}") instanceof PaymentAttachment);
        assertTrue(parser.parse("{'msgtype':101,'info':['a']}") instanceof ReceiveInviteAttachment);
        assertTrue(parser.parse("{'msgtype':102,'info':[]}") instanceof ReceiveInviteAttachment);
        assertNull(parser.parse("{'msgtype':103,'info':['a']}"));
        assertNull(parser.parse("{'msgtype':101}"));
        assertNull(parser.parse("not a card"));
        assertNull(parser.parse(null));
    }
}
