/*
 * Poll message type whose fillData reads nothing from the JSON payload.
 */
package nz.co.landavan.vadaxchange.buddy1.PollMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class ImMessage extends PollMessage {

    @Override
    public void fillData(JSONObject jObj) throws JSONException {
    }
}
