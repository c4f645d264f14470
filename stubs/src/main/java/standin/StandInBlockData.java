// Stand-in for the Paper server: block data (plain, facing, chest).
package standin;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Chest;

/** A block's material and state, written like the game writes it. */
public class StandInBlockData implements BlockData {
    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    /** Data for a block of the given kind (see Material): plain, facing four or six ways, or chest. */
    public static BlockData create(Material material, String kind) {
        return switch (kind) {
            case "H" -> new Facing(material, EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST));
            case "A" -> new Facing(material, EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN));
            case "C" -> new ChestData(material);
            default -> new StandInBlockData(material);
        };
    }

    /** Reads what getAsString wrote. */
    static BlockData parse(String text) {
        int bracket = text.indexOf('[');
        BlockData data = Material.matchMaterial(bracket < 0 ? text : text.substring(0, bracket)).createBlockData();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] keyValue = pair.split("=");
                String value = keyValue[1].toUpperCase(Locale.ROOT);
                if (keyValue[0].equals("facing")) {
                    ((Directional) data).setFacing(BlockFace.valueOf(value));
                } else if (keyValue[0].equals("type")) {
                    ((Chest) data).setType(Chest.Type.valueOf(value));
                }
            }
        }
        return data;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    /** The state in brackets, empty for plain blocks. */
    protected String state() {
        return "";
    }

    @Override
    public String getAsString() {
        return material.getKey() + state();
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlockData other && getAsString().equals(other.getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /** A block that faces one of its allowed faces; north by default. */
    static class Facing extends StandInBlockData implements Directional {
        private final Set<BlockFace> faces;
        private BlockFace facing = BlockFace.NORTH;

        Facing(Material material, Set<BlockFace> faces) {
            super(material);
            this.faces = faces;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            if (!faces.contains(facing)) {
                throw new IllegalArgumentException("Invalid face, only " + faces + " are allowed for this property!");
            }
            this.facing = facing;
        }

        @Override
        public Set<BlockFace> getFaces() {
            return Set.copyOf(faces);
        }

        @Override
        protected String state() {
            return "[facing=" + facing.name().toLowerCase(Locale.ROOT) + "]";
        }
    }

    /** A chest: facing and single/left/right. */
    static final class ChestData extends Facing implements Chest {
        private Type type = Type.SINGLE;

        ChestData(Material material) {
            super(material, EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST));
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public void setType(Type type) {
            this.type = type;
        }

        @Override
        protected String state() {
            // Only facing and type are written, whereas the game's string for a chest also carries
            // waterlogged, as in minecraft:chest[facing=north,type=single,waterlogged=false].
            return "[facing=" + getFacing().name().toLowerCase(Locale.ROOT) + ",type=" + type.name().toLowerCase(Locale.ROOT) + "]";
        }
    }
}
