package play.war.backoffice;

/**
 * Event names placed in the bo_Name field.
 */
public class EventNames {
    public static final String APP_OPEN = "AppOpen";
    public static final String PURCHASE = "Purchase";
    public static final String UPDATE_SETTING = "UpdateSetting";
}
