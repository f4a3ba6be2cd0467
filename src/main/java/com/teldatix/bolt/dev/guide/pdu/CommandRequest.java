/*
 * Holds a method name and a parameter object that lists an app id, an optional action and product
 * ids; both are built only through the static factories.
 */
package com.teldatix.bolt.dev.guide.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    public final String method;
    public final Parameter param;

    private CommandRequest(String method_, Parameter param_) {
        method = method_;
        param = param_;
    }

    public static class Parameter {

        public final String appid;
        public final List<String> product_id = new ArrayList<String>();
        public final String action;

        private Parameter(String app_id, String action_, String... p_ids) {
            appid = app_id;
            action = action_;
            // A null array leaves product_id empty rather than failing.
            if (p_ids != null) {
                for (String pid : p_ids) {
                    product_id.add(pid);
                }
            }
        }
        private Parameter(String app_id, String... p_ids) {
            appid = app_id;
            action = null;
            if (p_ids != null) {
                for (String pid : p_ids) {
                    product_id.add(pid);
                }
            }
        }
        public static Parameter makeParam(String app_id, String... p_ids) {
            return new Parameter(app_id, p_ids);
        }
        /**
         * Java picks this overload only when the third argument is an explicit String[];
         * makeParam(id, "x", "y") goes to the varargs form instead, giving product ids x and y
         * with a null action.
         */
        public static Parameter makeParam(String app_id, String action, String[] pids) {
            return new Parameter(app_id, action, pids);
        }
    }

    public static CommandRequest makeRequest(String method, Parameter param) {
        return new CommandRequest(method, param);
    }


}
