package com.torbedor.ui.dialog;

/**
 * Told which footer button of a dialog was pressed (an event code) with its data, if any.
 */
public interface IDefaultFooterListener {
    void onEvent(int event, Object data);
}
