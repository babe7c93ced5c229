/*
 * Immutable holder of one message's text along with its day and hour, kept as separate strings;
 * the constructor sets all three values and getters read them back, with no setters.
 */
package app.quatatra.com.easytrack.Classes;

public class MessageInfo {
    private String MessageDate_day = null;
    private String MessageDate_hour = null;
    private String MessageInfo = null;

    public MessageInfo(String messageDate_day, String messageDate_hour, String messageInfo) {
        MessageDate_day = messageDate_day;
        MessageDate_hour = messageDate_hour;
        MessageInfo = messageInfo;
    }

    public String getMessageDateDay() {
        return MessageDate_day;
    }

    public String getMessageDateHour() {
        return MessageDate_hour;
    }

    public String getMessageInfo() {
        return MessageInfo;
    }
}
