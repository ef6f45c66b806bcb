/*
 * Only data has a getter; Gson reads code and message, but they are not exposed.
 */
package unnamed;

/**
 * Answer of getDeletedJsonId / getDeletedCatalogId: {"data": {"jsonIdList" | "catalogIdList"}}.
 */
public class DeletedIdsResponse {
    private Integer code;
    private String message;
    private DeletedIds data;

    public DeletedIds getData() {
        return data;
    }
}
