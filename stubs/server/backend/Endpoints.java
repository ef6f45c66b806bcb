package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The backend's endpoints, answered from the data files in stubs/server/data:
 * advertise.json (ad/app links per sub-category id), catalogs.json (catalogs per sub-category id),
 * images.json (images per catalog id), samples.json (sample cards per catalog id) and deleted.json
 * (ids the server has deleted). Add an endpoint with one more handle(...) line.
 */
final class Endpoints {
    private Endpoints() {
    }

    static void register(BackendServer server) {
        server.handle("doLoginForGuest", false, call -> {
            JsonObject response = new JsonObject();
            response.addProperty("sessionToken", server.issueToken());
            return BackendServer.ok("response", response);
        });

        server.handle("getLinkWithoutToken", false, call -> {
            JsonObject response = new JsonObject();
            response.add("advertiseList", byKey(call.data("advertise.json"), call.intField("subCategoryId", 0)));
            return BackendServer.ok("response", response);
        });

        server.handle("getCatalogBySubCategoryId", true, call -> {
            JsonObject response = new JsonObject();
            response.add("catalogList", byKey(call.data("catalogs.json"), call.intField("subCategoryId", 0)));
            return BackendServer.ok("response", response);
        });

        server.handle("getCatalogBySubCategoryIdWithLastSyncTime", true, call -> {
            JsonObject data = new JsonObject();
            data.add("categoryList", changedSince(byKey(call.data("catalogs.json"), call.intField("subCategoryId", 0)),
                    call.stringField("lastSyncTime", "0")));
            data.addProperty("lastSyncTime", BackendServer.now());
            return BackendServer.ok("data", data);
        });

        server.handle("getImagesByCatalogId", true, call -> {
            JsonObject response = new JsonObject();
            response.add("imageList", byKey(call.data("images.json"), call.intField("catalogId", 0)));
            return BackendServer.ok("response", response);
        });

        server.handle("getJsonSampleDataWithLastSyncTime_webp", true, call -> {
            JsonArray changed = changedSince(byKey(call.data("samples.json"), call.intField("catalogId", 0)),
                    call.stringField("lastSyncTime", "0"));
            int page = Math.max(1, call.intField("page", 1));
            int itemCount = Math.max(1, call.intField("itemCount", changed.size() + 1));
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * itemCount; i < Math.min(changed.size(), page * itemCount); i++) {
                pageItems.add(changed.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("data", pageItems);
            data.addProperty("isNextPage", page * itemCount < changed.size());
            data.addProperty("lastSyncTime", BackendServer.now());
            return BackendServer.ok("data", data);
        });

        server.handle("getDeletedJsonId", true, call -> deleted(call, "jsonIdList"));
        server.handle("getDeletedCatalogId", true, call -> deleted(call, "catalogIdList"));
    }

    /** The ids of the request's list that deleted.json names as deleted. */
    private static JsonObject deleted(BackendServer.Call call, String listName) throws Exception {
        JsonElement file = call.data("deleted.json");
        JsonArray deleted = file != null && file.isJsonObject() ? BackendServer.array(file.getAsJsonObject().get(listName)) : new JsonArray();
        JsonArray asked = BackendServer.array(call.body.get(listName));
        JsonArray answer = new JsonArray();
        for (JsonElement id : asked) {
            if (deleted.contains(id)) answer.add(id);
        }
        JsonObject data = new JsonObject();
        data.add(listName, answer);
        return BackendServer.ok("data", data);
    }

    /** The array stored under the id in a data file keyed by id (empty when there is none). */
    private static JsonArray byKey(JsonElement file, int id) {
        return file != null && file.isJsonObject() ? BackendServer.array(file.getAsJsonObject().get(String.valueOf(id))) : new JsonArray();
    }

    /** Items whose "updatedTime" ("yyyy-MM-dd HH:mm:ss") is after lastSyncTime ("0" = all). */
    private static JsonArray changedSince(JsonArray items, String lastSyncTime) {
        JsonArray changed = new JsonArray();
        for (JsonElement item : items) {
            JsonElement updated = item.isJsonObject() ? item.getAsJsonObject().get("updatedTime") : null;
            if (updated == null || updated.getAsString().compareTo(lastSyncTime) > 0) changed.add(item);
        }
        return changed;
    }
}
