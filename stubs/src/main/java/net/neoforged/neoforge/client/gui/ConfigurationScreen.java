// Stand-in for net.neoforged.neoforge.client.gui.ConfigurationScreen (NeoForge): lists a mod's loaded SERVER config by section, with a text box per value, and saves the edits.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private static final int ROW = 20;
    private final ModContainer container;
    private final Screen parent;
    private final List<ModConfig> configs = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    private final Map<ModConfigSpec.ConfigValue<?>, String> edits = new LinkedHashMap<>();
    private int page;
    private String status = "";

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " - server config"));
        this.container = container;
        this.parent = parent;
    }

    private int perPage() { return Math.max(1, (height - 70) / ROW); }

    @Override
    protected void init() {
        configs.clear();
        rows.clear();
        for (ModConfig c : container.getConfigs()) {
            // Only loaded SERVER configs are listed here; NeoForge's screen also offers a mod's
            // client, common and startup configs.
            if (c.getType() != ModConfig.Type.SERVER || !c.getSpec().isLoaded()) continue;
            configs.add(c);
            String section = null;
            for (ModConfigSpec.ConfigValue<?> v : c.getSpec().getValues()) {
                String s = String.join(".", v.getPath().subList(0, v.getPath().size() - 1));
                if (!s.equals(section)) rows.add(section = s);
                rows.add(v);
            }
        }
        int pages = Math.max(1, (rows.size() + perPage() - 1) / perPage());
        page = Math.min(page, pages - 1);
        for (int i = page * perPage(), r = 0; i < rows.size() && r < perPage(); i++, r++) {
            if (!(rows.get(i) instanceof ModConfigSpec.ConfigValue<?> v)) continue;
            // Every value gets a plain text box here, while NeoForge's screen uses matching
            // widgets, such as toggle buttons for booleans and cycling buttons for enums.
            EditBox box = new EditBox(font, width / 2 + 10, 30 + r * ROW, 150, 16, Component.literal(String.join(".", v.getPath())));
            box.setMaxLength(1024);
            box.setValue(edits.getOrDefault(v, text(v.get())));
            box.setResponder(t -> edits.put(v, t));
            addRenderableWidget(box);
        }
        int y = height - 28;
        // Rows are paged with these buttons; NeoForge's screen shows them in one scrolling list.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; rebuildWidgets(); })
                .bounds(width / 2 - 160, y, 20, 20).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; rebuildWidgets(); })
                .bounds(width / 2 - 136, y, 20, 20).build()).active = page < pages - 1;
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save()).bounds(width / 2 - 50, y, 100, 20).build()).active = !configs.isEmpty();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose()).bounds(width / 2 + 60, y, 100, 20).build());
    }

    private static String text(Object value) {
        return value instanceof List<?> l ? String.join(", ", l.stream().map(String::valueOf).toList()) : String.valueOf(value);
    }

    /** The typed text as a value of the current value's kind, or null when it doesn't parse. */
    private static Object parse(Object current, String text) {
        String t = text.trim();
        try {
            if (current instanceof Boolean) return t.equalsIgnoreCase("true") ? Boolean.TRUE : t.equalsIgnoreCase("false") ? Boolean.FALSE : null;
            if (current instanceof Integer) return Integer.parseInt(t);
            if (current instanceof Double) return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
        if (current instanceof Enum<?> e) {
            for (Enum<?> c : e.getDeclaringClass().getEnumConstants()) if (c.name().equalsIgnoreCase(t)) return c.name();
            return null;
        }
        if (current instanceof List) return Arrays.stream(t.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        return text;
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(ModConfigSpec.ConfigValue<T> value, Object o) { value.set((T) o); }

    /** Sets every edited value that parses, writes the files (ranges enforced) and posts Reloading. */
    private void save() {
        int saved = 0, bad = 0;
        for (var e : edits.entrySet()) {
            Object v = parse(e.getKey().get(), e.getValue());
            if (v == null) {
                bad++;
                continue;
            }
            set(e.getKey(), v);
            saved++;
        }
        edits.clear();
        for (ModConfig c : configs) {
            c.getSpec().save();
            container.getEventBus().post(new ModConfigEvent.Reloading(c));
        }
        status = "Saved " + saved + " value(s)" + (bad > 0 ? ", " + bad + " not valid" : "");
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        if (rows.isEmpty()) g.drawCenteredString(font, "No server config is loaded; open this in a world.", width / 2, 40, 0xFF7777);
        for (int i = page * perPage(), r = 0; i < rows.size() && r < perPage(); i++, r++) {
            int y = 30 + r * ROW + 4;
            if (rows.get(i) instanceof String section) g.drawString(font, "[" + section + "]", width / 2 - 160, y, 0xFFFF55, true);
            else if (rows.get(i) instanceof ModConfigSpec.ConfigValue<?> v)
                g.drawString(font, v.getPath().get(v.getPath().size() - 1), width / 2 - 150, y, edits.containsKey(v) ? 0xFFD24A : 0xE0E0E0, true);
        }
        g.drawString(font, status, width / 2 - 110, height - 40, 0x55FF55, true);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
