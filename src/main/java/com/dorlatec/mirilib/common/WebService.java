/*
 * Sends one SOAP request as an AsyncTask and hands the answer's leaf elements to a callback.
 * Callers add parameters with setRequest before execute. onPreExecute may show the dialog;
 * doInBackground builds and posts the envelope through call and flattens the response body with
 * readLeaves. onPostExecute dismisses the dialog unless it is kept, then passes the map or the
 * caught exception to the callback. The exception field carries a failure from the background step
 * to the main thread, and the callback's status moves forward at each stage.
 */
package com.dorlatec.mirilib.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dorlatec.mirilib.callback.IMiriCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SOAP 1.1 client for the routing and activation services. execute() posts the method with its
 * parameters, in the order they were set, off the main thread; on the main thread the callback
 * then gets every leaf element of the answer's body as a map, or null and the exception when the
 * call failed. The callback's status follows the IMiriCallBack states.
 */
public class WebService extends AsyncTask<Void, Void, Map<String, String>> {

    /**
     * The request element declares this as its default namespace, and the SOAPAction header is
     * this text followed by the method name.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The response body is found by this namespace URI, not by prefix, so any prefix the server
     * uses works.
     */
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final String method;
    private final boolean showProgress;
    private final ProgressDialog progressDialog;
    private final boolean keepProgress;
    private final IMiriCallBack callBack;
    /**
     * Name/value pairs in the order set; a name set twice yields two elements, nothing is
     * replaced.
     */
    private final List<String[]> request = new ArrayList<String[]>();
    /**
     * Set only when call fails in doInBackground and read in onPostExecute; stays null on success.
     */
    private Exception exception;

    /**
     * @param showProgress   shows progressDialog while the call runs
     * @param keepProgress   leaves the dialog showing when the call ends, for the callback to hand
     *                       on or dismiss; otherwise it is dismissed before the callback runs
     */
    public WebService(String url, String method, boolean showProgress, ProgressDialog progressDialog,
                      boolean keepProgress, IMiriCallBack callBack) {
        this.url = url;
        this.method = method;
        this.showProgress = showProgress;
        this.progressDialog = progressDialog;
        this.keepProgress = keepProgress;
        this.callBack = callBack;
        // Set at construction, before execute, so the callback reports INITIALIZED until
        // onPreExecute runs.
        callBack.setStatus(IMiriCallBack.INITIALIZED);
    }

    public void setRequest(String name, String value) {
        request.add(new String[]{name, value});
    }

    @Override
    protected void onPreExecute() {
        callBack.setStatus(IMiriCallBack.PRE_EXE_STARTED);
        // A dialog already showing, such as one kept from an earlier call, is left as it is and
        // keeps its message.
        if (showProgress && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        callBack.setStatus(IMiriCallBack.PRE_EXE_COMPLETED);
    }

    @Override
    protected Map<String, String> doInBackground(Void... params) {
        callBack.setStatus(IMiriCallBack.BACKGROUND_STARTED);
        try {
            // A non-200 status, a missing body or a timeout all land in the catch, so the callback
            // gets the exception instead of the task failing.
            Map<String, String> result = call();
            callBack.setStatus(IMiriCallBack.BACKGROUND_COMPLETED);
            return result;
        } catch (Exception e) {
            exception = e;
            callBack.setStatus(IMiriCallBack.BACKGROUND_EXCEPTION);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        callBack.setStatus(IMiriCallBack.POST_EXECUTION_STARTED);
        if (showProgress && !keepProgress && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A RuntimeException from the callback is rethrown after marking POST_EXE_EXCEPTION, so
        // the two completed statuses are not set then.
        try {
            callBack.onExecutionCompleted(result, exception);
        } catch (RuntimeException e) {
            callBack.setStatus(IMiriCallBack.POST_EXE_EXCEPTION);
            throw e;
        }
        callBack.setStatus(IMiriCallBack.POST_EXECUTION_COMPLETED);
        callBack.setStatus(IMiriCallBack.COMPLETED);
    }

    private Map<String, String> call() throws Exception {
        StringBuilder envelope = new StringBuilder();
        envelope.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append('<').append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (String[] parameter : request) {
            envelope.append('<').append(parameter[0]).append('>')
                    .append(escape(parameter[1]))
                    .append("</").append(parameter[0]).append('>');
        }
        envelope.append("</").append(method).append("></soap:Body></soap:Envelope>");
        // The byte length is needed below: a character such as é counts as two UTF-8 bytes, not
        // one.
        byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            // Content-Length is fixed to body.length, so exactly these bytes must be written.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + method);
            }
            InputStream in = connection.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed by getElementsByTagNameNS below; without it no Body is found and the call
            // throws.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            in.close();
            NodeList bodies = document.getElementsByTagNameNS(SOAP_ENV, "Body");
            if (bodies.getLength() == 0) {
                throw new IOException("No SOAP body in the answer to " + method);
            }
            Map<String, String> result = new HashMap<String, String>();
            readLeaves((Element) bodies.item(0), result);
            return result;
        } finally {
            // Runs on success and on every exception path.
            connection.disconnect();
        }
    }

    /**
     * Walks the tree depth first and records each element without element children under its local
     * name, with its text. Text beside child elements is ignored. Keys are local names, so a later
     * leaf with the same name overwrites an earlier one in another branch. An empty leaf maps to
     * an empty string, and a Body with no child elements is stored itself as Body.
     */
    private static void readLeaves(Element element, Map<String, String> result) {
        boolean leaf = true;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                leaf = false;
                readLeaves((Element) child, result);
            }
        }
        if (leaf) {
            result.put(element.getLocalName(), element.getTextContent());
        }
    }

    /**
     * Null becomes an empty element. Ampersands go first so the entities added next are not
     * escaped again: a<b&c becomes a&lt;b&amp;c.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
