package com.belratix.base.view;

import android.content.Context;
import android.view.View;

import com.belratix.base.AnnouncementNotice;

/** An announcement from the server: a mandatory notice's page that the player can always close. */
public class AnnouncementDialogView extends MandatoryDialogView {
    public AnnouncementDialogView(Context context, AnnouncementNotice notice) {
        super(context);
        init(notice);
        button.setVisibility(View.VISIBLE);
    }
}
