package com.caldefen.android.internal.vguard.cache;

import android.app.IntentService;
import android.content.Intent;

import com.caldefen.android.AltCacheResponseHandler;
import com.caldefen.android.AppConfig;
import com.caldefen.android.CacheResponseHandler;
import com.caldefen.android.ResponseCallbackHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/**
 * Sends every request cached in the SDK database again, each with the handler that removes its
 * row on the server's answer: application requests with CacheResponseHandler, stacktraces with
 * AltCacheResponseHandler, threat reports with ResponseCallbackHandler.
 */
public final class ProcessHttpRequestIntentService extends IntentService {

    public ProcessHttpRequestIntentService() {
        super(ProcessHttpRequestIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHandler database = AppConfig.databaseHandler;
        VTrackWebService webService = new VTrackWebService();
        for (HttpRequest request : database.getRequests()) {
            switch (request.kind) {
                case HttpRequest.APPLICATION:
                    webService.send(request, this, new CacheResponseHandler(this, database, request));
                    break;
                case HttpRequest.STACKTRACE:
                    webService.send(request, this, new AltCacheResponseHandler(this, database, request));
                    break;
                case HttpRequest.THREAT_REPORT:
                    webService.send(request, this, new ResponseCallbackHandler(this, database, request));
                    break;
                default:
                    break;
            }
        }
    }
}
