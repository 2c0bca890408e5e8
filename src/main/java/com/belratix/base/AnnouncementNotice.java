package com.belratix.base;

/** A mandatory notice shown as an announcement page. */
public class AnnouncementNotice extends MandatoryNotice {
}
