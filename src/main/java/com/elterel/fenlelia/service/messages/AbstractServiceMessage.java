package com.elterel.fenlelia.service.messages;

public abstract class AbstractServiceMessage<MessageType extends Enum<MessageType>, MessageDataType> {
  public final MessageType type;
  public final String id;

  /**
   * The id is the prefix plus the constant name, e.g. "fenlelia.service_command.MAKE_TURN".
   */
  public AbstractServiceMessage(final String prefix, final MessageType type) {
    this.type = type;
    this.id = prefix + type.name();
  }

  /**
   * Erasure makes this cast unchecked, so a payload of the wrong type throws ClassCastException
   * where the result is used, not here.
   */
  @SuppressWarnings("unchecked") //the data is expected to match the message's data type
  public MessageDataType getValue(final Object data) {
    return (MessageDataType) data;
  }
}
