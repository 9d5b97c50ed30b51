/*
 * Provides one shared HTTP client for the templates backend. JWTManager keeps its Bearer token in
 * a separate session file from the portal client's and calls auth when it needs a new token.
 * downloadZip sends an authorized GET and writes the response body to a file in the user temp
 * directory.
 */
package text2barcode.api;

import java.io.File;

import juno.concurrent.Async;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.auth.AuthorizationToken;
import juno.http.auth.JWT;
import juno.http.auth.JWTManager;
import juno.http.auth.Token;
import juno.http.convert.generic.FileResponseBodyConvert;

import org.json.JSONObject;

import text2barcode.utils.FileManager;

public class TemplatesApi implements Token.OnAuth
{

    private static final TemplatesApi INSTANCE = new TemplatesApi();

    final HttpClient cli;

    private TemplatesApi() {

        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "TemplatesApi.jwt");
        JWTManager jwtManager = new JWTManager(tokenStorage, this);

        cli = new HttpClient()
            .setAuthorization(new AuthorizationToken("Bearer", jwtManager))
            .setDebug(false);
        
    }

    public static TemplatesApi get() {
        return INSTANCE;
    }
    
    public static String baseUrl(String path){
        // The templates.url property overrides the default, and the path is appended directly, so
        // the server value needs a trailing slash.
        String server = System.getProperty("templates.url", "https://templates-back.example/");
        return server+path;
    }
    
    @Override
    public JWT auth() throws Exception {
        // Prepares the request body.
        FormBody body = new FormBody()
        .add("email", "templates-user@mail.example")
        .add("password", "TEMPLATES_API_PASSWORD");

        HttpRequest request = new HttpRequest("POST", baseUrl("users/login"), body);
        JSONObject json = request.execute(JSONObject.class);
        
        String token = json.optString("token");
        
        return new JWT(token);
    }
    
    /**
     * Download the application generated templates
     */
    public Async<File> downloadZip() {
        // The last path segment is already percent-encoded, because the URL is sent exactly as
        // concatenated.
        HttpRequest request = new HttpRequest("GET", baseUrl("templates/download/Text2%20Barcode"));
        // The response body is written into userTmpDir, and the resulting File is what the Async
        // delivers.
        FileResponseBodyConvert convert = new FileResponseBodyConvert().setDir(FileManager.userTmpDir);
        return cli.createAsync(request, convert);
    }
    
}
