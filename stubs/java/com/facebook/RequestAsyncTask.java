// Stand-in for the Facebook SDK's RequestAsyncTask (sign-in service not available here): runs a stand-in Request off the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.run();
	}

	@Override
	protected void onPostExecute(Response response) {
		if (request.callback != null)
			request.callback.onCompleted(response);
	}
}
