package listener;

/**
 * Receives the name that the user picked in a list dialog.
 */
public interface CourseAlertListener {
    void onPickerResult(String result);
}
