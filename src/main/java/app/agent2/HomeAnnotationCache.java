/*
 * Holds one shared list of HomeAnnotation objects, created on the first getInstance call. It keeps
 * the list reference passed to setAnnotations, and getAnnotations returns null until that has been
 * called.
 */
package app.agent2;

import com.aldevex.search.HomeAnnotation;

import java.util.List;

public class HomeAnnotationCache {

    private List<HomeAnnotation> annotations;

    private static HomeAnnotationCache instance;

    public static HomeAnnotationCache getInstance() {
        if(instance == null) {
            instance = new HomeAnnotationCache();
        }
        return instance;
    }

    public List<HomeAnnotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<HomeAnnotation> annotations) {
        this.annotations = annotations;
    }
}
