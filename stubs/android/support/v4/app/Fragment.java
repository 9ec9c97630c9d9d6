// Stand-in for the Android support library's android.support.v4.app.Fragment (Google's Maven
// only). Glide 3.7's with(...) overloads name it, so javac needs the class to pick with(Activity);
// nothing in the SDK creates one.
package android.support.v4.app;

public class Fragment {
}
