/*
 * Image target whose ready callback ignores the loaded resource, so loads through it change
 * nothing here.
 */
package unnamed;

final class NoOpLoadListener extends ImageTarget {
    final EditorFragment editor;

    NoOpLoadListener(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public final void onResourceReady(Object resource, LoadResult result) {
    }
}
