/*
 * Shared, changeable history size limit, starting at 50.
 */
package by.melvono.etalonline.DataClasses;

public class SettingsHolder {

    public static Integer maxHistorySize = 50;
}
