package com.belratix.base.view;

/** Image-load bookkeeping of an S8ImageButton (see ViewHolder). */
public class ButtonHolder extends ViewHolder {
    public ButtonHolder(S8ImageButton button) {
        super(button);
    }
}
