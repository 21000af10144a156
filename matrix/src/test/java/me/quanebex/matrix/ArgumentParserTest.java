package me.quanebex.matrix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The options of a command's arguments.
 */
class ArgumentParserTest {
    @Test
    void aLastOptionWithoutAValueIsStillRead() {
        String[] args = {"-player", "Alice", "-silent"};
        assertTrue(ArgumentParser.parseArgs(args).contains(new ArgumentEntry("silent", "")));
        assertTrue(OptionParser.parseOptions(args).contains(new ArgumentEntry("silent", "")));
    }
}
