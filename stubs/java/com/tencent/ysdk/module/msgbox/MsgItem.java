/* Stand-in for YSDK's message box item (com.tencent.ysdk.module.msgbox.MsgItem). */
package com.tencent.ysdk.module.msgbox;

public class MsgItem {
    private int messageType;
    private String text;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
