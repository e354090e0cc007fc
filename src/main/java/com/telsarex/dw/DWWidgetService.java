/*
 * Gives each widget list a VerseProvider built from the app context and the request intent.
 */
package com.telsarex.dw;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class DWWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new VerseProvider(getApplicationContext(), intent);
	}

}
