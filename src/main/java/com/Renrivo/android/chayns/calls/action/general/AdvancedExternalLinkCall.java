/*
 * Hands a site id and display options to the call interface's openExternalUrl, and does nothing
 * when the site id is null.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AdvancedExternalLinkCall extends BaseChaynsCall {

	@JSONRequired
	private String siteId;
	private String tappIdUrl;
	private String color;
	private int colorMode;
	private String title;
	private boolean noPushCheck;
	/**
	 * Defaults to true, so login is passed as true unless the call sets it to false.
	 */
	private boolean login = true;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		if (siteId != null) {
			// externen Aufruf steuern
			_requestHandler.getCallInterface().openExternalUrl(siteId, color,
					colorMode, tappIdUrl, title, noPushCheck, login);
		}
	}
}
