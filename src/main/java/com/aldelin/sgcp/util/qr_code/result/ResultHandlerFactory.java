/*
 * Turns a raw ZXing scan result into a handler for the capture screen: ZXing's ResultParser parses
 * it, and the parsed type picks the handler.
 */
package com.aldelin.sgcp.util.qr_code.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.aldelin.sgcp.android.activity.qr_code.CaptureActivity;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    ResultHandler resultHandler;
    switch (result.getType()) {
      case ADDRESSBOOK:
        resultHandler = new AddressBookResultHandler(activity, result);
        break;
      // Every parsed type other than address book falls back to the text handler, which also gets
      // the raw result.
      default:
        resultHandler = new TextResultHandler(activity, result, rawResult);
        break;
    }
    return resultHandler;
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
