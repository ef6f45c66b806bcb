/*
 * Model that the JSON reply maps into; only the nested response and its session token have
 * getters.
 */
package unnamed;

/**
 * Answer of doLoginForGuest: {"code", "message", "response": {"sessionToken"}}.
 */
public class GuestLoginResponse {
    private Integer code;
    private String message;
    private Data response;

    public Data getResponse() {
        return response;
    }

    public static class Data {
        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
