// Stand-in for PhotoView's attacher (com.github.chrisbanes:PhotoView), not served here;
// the app only declares fields of this type.
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {
}
