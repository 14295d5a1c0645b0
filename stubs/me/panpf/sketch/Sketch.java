// Stand-in for the Sketch image library's me.panpf.sketch.Sketch: the library's entry point, here
// only holding the Configuration its image processors use.
package me.panpf.sketch;

public class Sketch {
    private final Configuration configuration = new Configuration();

    public Configuration getConfiguration() {
        return configuration;
    }
}
