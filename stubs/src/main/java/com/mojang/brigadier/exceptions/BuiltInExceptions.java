// Stand-in for Brigadier's built-in command exception types; not Mojang's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The errors of the reader, the dispatcher and the number arguments (for the too-low/too-high ones: found, then bound). */
public class BuiltInExceptions {
    /**
     * Each call builds a new exception type, unlike Brigadier, which returns one shared static
     * instance per error, so comparing getType() by identity with a fresh call never matches here;
     * the long, float and start-of-quote errors are also absent.
     */
    private static SimpleCommandExceptionType simple(String message) { return new SimpleCommandExceptionType(new LiteralMessage(message)); }

    public SimpleCommandExceptionType dispatcherUnknownCommand() { return simple("Unknown command"); }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return simple("Incorrect argument for command"); }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return simple("Expected whitespace to end one argument, but found trailing data"); }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return simple("Unclosed quoted string"); }
    public SimpleCommandExceptionType readerExpectedBool() { return simple("Expected bool"); }
    public SimpleCommandExceptionType readerExpectedInt() { return simple("Expected integer"); }
    public SimpleCommandExceptionType readerExpectedDouble() { return simple("Expected double"); }
    public DynamicCommandExceptionType readerInvalidEscape() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid escape sequence '" + a + "' in quoted string")); }
    public DynamicCommandExceptionType readerInvalidBool() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid bool, expected true or false but found '" + a + "'")); }
    public DynamicCommandExceptionType readerInvalidInt() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid integer '" + a + "'")); }
    public DynamicCommandExceptionType readerInvalidDouble() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Invalid double '" + a + "'")); }
    public DynamicCommandExceptionType readerExpectedSymbol() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Expected '" + a + "'")); }
    public DynamicCommandExceptionType literalIncorrect() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Expected literal " + a)); }
    public DynamicCommandExceptionType dispatcherParseException() { return new DynamicCommandExceptionType(a -> new LiteralMessage("Could not parse command: " + a)); }
    public Dynamic2CommandExceptionType integerTooLow() { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Integer must not be less than " + b + ", found " + a)); }
    public Dynamic2CommandExceptionType integerTooHigh() { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Integer must not be more than " + b + ", found " + a)); }
    public Dynamic2CommandExceptionType doubleTooLow() { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Double must not be less than " + b + ", found " + a)); }
    public Dynamic2CommandExceptionType doubleTooHigh() { return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage("Double must not be more than " + b + ", found " + a)); }
}
