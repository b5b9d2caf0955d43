package com.lanvotro.switchiot4ch;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of the card list and of the toggle lists. pbWait is the visibility of the row's
 * spinner: View.VISIBLE while a toggle waits for the device, View.GONE otherwise.
 */
public class AbstractModel {
    private String title;
    private String message;
    private boolean checked;
    private Drawable image;
    private int pbWait = View.GONE;

    public AbstractModel(String title, String message, boolean checked) {
        this.title = title;
        this.message = message;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public int getPbWait() {
        return pbWait;
    }

    public void setPbWait(int pbWait) {
        this.pbWait = pbWait;
    }
}
