/*
 * Calls SOAP 1.1 operations in one namespace through a ksoap2 HttpTransportSE. Each call builds a
 * SoapObject named after the method and adds every map entry as a property. Integer and String
 * values go in directly; other values go in as Gson JSON text. The request is sent with a null
 * SOAPAction. callMethodWithResult then reads one named property back and turns it into T with
 * Gson. The namespace, transport and exclusion strategy belong to each instance.
 */
package com.zaldator.share.android.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil {

    /**
     * Namespace for every request body; it is package-visible and can be changed through
     * setSERVICE_NS.
     */
    String SERVICE_NS = "http://sei.share.zaldator.com/";

    private String serviceURL;
    private HttpTransportSE httpTransportSE;

    private ExclusionStrategy exclusionStrategy;

    public WebServiceUtil(String serviceURL) {
        this.serviceURL = serviceURL;
        // 20000 is the transport timeout in milliseconds; setServiceURL builds a transport without
        // this argument.
        this.httpTransportSE = new HttpTransportSE(serviceURL, 20000);
    }

    /**
     * Changes only the transport's URL; serviceURL keeps its old value, so getServiceURL does not
     * reflect this change.
     */
    public void setUrl(String url){
        this.httpTransportSE.setUrl(url);
    }

    /**
     * A null resultName returns null without reading the response. A missing property, or the text
     * "anyType{}", also returns null. A null type returns the raw string through an unchecked
     * cast, so T must then be String. A response body that is not a SoapObject raises
     * XmlPullParserException.
     */
    public <T> T callMethodWithResult(String methodName, HashMap<String, Object> nameAndParamsMap, String resultName, Type type) throws XmlPullParserException, IOException {
        SoapObject rpc = new SoapObject(SERVICE_NS, methodName);
        Gson gson = createGson();
        for (String key : nameAndParamsMap.keySet()) {
            Object obj = nameAndParamsMap.get(key);
            // Only Integer and String go in as plain values. Other types, such as Long or Boolean,
            // become JSON text, and a null value becomes the text "null".
            if(obj instanceof Integer || obj instanceof String) {
                rpc.addProperty(key, obj);
            }else{
                rpc.addProperty(key, gson.toJson(obj));
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        httpTransportSE.call(null, envelope);


        T result = null;

        if(resultName != null) {
            if (envelope.bodyIn instanceof SoapObject) {
                SoapObject soapObjectResult = (SoapObject) envelope.bodyIn;
                if(!soapObjectResult.hasProperty(resultName)) {
                    return null;
                }
                Object resultObject = soapObjectResult.getProperty(resultName);
                if (resultObject == null) {
                    throw new XmlPullParserException("soapObjectResult.getProperty(resultName)==null");
                }
                String resultJSONString = resultObject.toString();
                if (resultJSONString.equals("anyType{}")) {
                    return null;
                }
                if (type == null) {
                    result = (T) resultJSONString;
                } else {
                    // Uses the same Gson instance as the parameters, so the date format and
                    // exclusion strategy apply to both directions.
                    result = gson.fromJson(resultJSONString, type);
                }
            } else {
                throw new XmlPullParserException("envelops.bodyIn is not instanceof SoapObject");
            }
        }
        return result;
    }

    public void callMethod(String methodName, HashMap<String, Object> nameAndParamsMap) throws IOException, XmlPullParserException {
        SoapObject rpc = new SoapObject(SERVICE_NS, methodName);
        // A plain Gson is used here, not createGson, so the exclusion strategy, null serialization
        // and date format do not affect these parameters.
        Gson gson = new Gson();
        for (String key : nameAndParamsMap.keySet()) {
            Object obj = nameAndParamsMap.get(key);
            if(obj instanceof Integer || obj instanceof String) {
                rpc.addProperty(key, obj);
            }else{
                rpc.addProperty(key, gson.toJson(obj));
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        httpTransportSE.call(null, envelope);
    }

    /**
     * Builds a new Gson on each call. It writes null fields and formats dates as "yyyy-MM-dd
     * HH:mm:ss", and adds the exclusion strategy only when one is set.
     */
    public Gson createGson(){
        GsonBuilder gsonBuilder = new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss");
        if(exclusionStrategy == null){
            return gsonBuilder.create();
        }else{
            return gsonBuilder.setExclusionStrategies(exclusionStrategy)
                    .create();
        }
    }

    public ExclusionStrategy getExclusionStrategy() {
        return exclusionStrategy;
    }

    public void setExclusionStrategy(ExclusionStrategy exclusionStrategy) {
        this.exclusionStrategy = exclusionStrategy;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
        this.httpTransportSE = new HttpTransportSE(serviceURL);
    }

    public String getSERVICE_NS() {
        return SERVICE_NS;
    }

    public void setSERVICE_NS(String SERVICE_NS) {
        this.SERVICE_NS = SERVICE_NS;
    }
}
