/*
 * Holds three editability flags, all set to false by the constructor. getjson copies them into a
 * new Gson JsonObject, taken from the copy shaded inside the nimbusds JOSE library, with one
 * boolean property per flag under the same names.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import com.nimbusds.jose.shaded.gson.JsonObject;

public class editableFieldstype {
    public Boolean isRemittanceInformationEditable;
    public Boolean isCustomerIdEditable;
    public Boolean isAmountEditable;
    public editableFieldstype () {
        isRemittanceInformationEditable = false;
        isCustomerIdEditable = false;
        isAmountEditable = false;
    }
    public JsonObject getjson() {
        JsonObject vissza = new JsonObject();
        vissza.addProperty("isRemittanceInformationEditable",isRemittanceInformationEditable);
        vissza.addProperty("isCustomerIdEditable",isCustomerIdEditable);
        vissza.addProperty("isAmountEditable",isAmountEditable);
        return vissza;
    }
}
