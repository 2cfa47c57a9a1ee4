package view;

import com.parse.ParseObject;

/**
 * Holds the workshop that the workshop lists are shown for.
 */
public class WorkShopListAlertBox {
    public static ParseObject sRequestObject;
}
