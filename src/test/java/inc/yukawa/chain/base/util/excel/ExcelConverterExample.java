package inc.yukawa.chain.base.util.excel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Example Spring application: converts beans with a registered subclass of {@link ExcelConverterBase}.
 */
public class ExcelConverterExample {

    /**
     * Oak's null tags show how a null value turns into an empty cell.
     */
    static final List<Item> ITEMS = List.of(
            new Item("Steel", new String[] {"metal", "alloy"}, List.of(10, 20), Map.of("city", "Bern")),
            new Item("Oak", null, List.of(5), Map.of("city", "Basel")));

    /** The application's converter, registered as a bean. */
    public static class Converter extends ExcelConverterBase {
    }

    /** A sample bean; BeanUtils reads its getters. */
    public record Item(String name, String[] tags, List<Integer> sizes, Map<String, String> address) {
        /**
         * Record accessors lack the "get" prefix, so without these getters BeanUtils finds no
         * readable properties.
         */
        public String getName() { return name; }
        public String[] getTags() { return tags; }
        public List<Integer> getSizes() { return sizes; }
        public Map<String, String> getAddress() { return address; }
    }

    /** Writes the report to the file named by args[0]. */
    public static void main(String[] args) throws Exception {
        // This constructor registers and refreshes in one step. With no properties set, no
        // template is used.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Converter.class)) {
            // Needs an output path in args[0]; any existing file is overwritten.
            Files.write(Path.of(args[0]), context.getBean(Converter.class).toExcel(ITEMS,
                    List.of("name", "tags", "sizes", "address.city"), List.of("Name", "Tags", "Sizes", "City")));
        }
    }
}
