/*
 * Builds a JVM generic signature string by appending characters while an ASM signature visitor is
 * driven through formal type parameters, superclass and interfaces, and parameter, return and
 * exception types; toString returns the text built so far. Most visit methods return this writer
 * itself, so nested types are written into the same buffer in call order. Two flags record whether
 * the formal-parameter '<' and the parameter '(' are open, and typeArgState records open
 * type-argument lists for each nesting level.
 */
package calvedor.org.objectweb.asm.signature;

public class SignatureWriter extends SignatureVisitor {
   private final StringBuilder buffer = new StringBuilder();
   private boolean inParameters;
   private boolean inFormalParameters;
   /**
    * Bit stack with one bit per class-type nesting level: a set low bit means '<' was already
    * written at the current level. Doubling pushes a level and halving pops one.
    */
   private int typeArgState;

   public SignatureWriter() {
      super(458752);
   }

   @Override
   public void visitFormalTypeParameter(String name) {
      if (!this.inFormalParameters) {
         this.inFormalParameters = true;
         this.buffer.append('<');
      }

      this.buffer.append(name);
      this.buffer.append(':');
   }

   @Override
   public SignatureVisitor visitClassBound() {
      return this;
   }

   @Override
   public SignatureVisitor visitInterfaceBound() {
      this.buffer.append(':');
      return this;
   }

   @Override
   public SignatureVisitor visitSuperclass() {
      this.endFormalParameters();
      return this;
   }

   @Override
   public SignatureVisitor visitInterface() {
      return this;
   }

   @Override
   public SignatureVisitor visitParameterType() {
      this.endFormalParameters();
      if (!this.inParameters) {
         this.inParameters = true;
         this.buffer.append('(');
      }

      return this;
   }

   @Override
   public SignatureVisitor visitReturnType() {
      this.endFormalParameters();
      // A method with no parameters never reaches visitParameterType, so the empty "()" is written
      // here, giving for example "()V".
      if (!this.inParameters) {
         this.buffer.append('(');
      }

      this.buffer.append(')');
      return this;
   }

   @Override
   public SignatureVisitor visitExceptionType() {
      this.buffer.append('^');
      return this;
   }

   @Override
   public void visitBaseType(char descriptor) {
      this.buffer.append(descriptor);
   }

   @Override
   public void visitTypeVariable(String name) {
      this.buffer.append('T');
      this.buffer.append(name);
      this.buffer.append(';');
   }

   @Override
   public SignatureVisitor visitArrayType() {
      this.buffer.append('[');
      return this;
   }

   @Override
   public void visitClassType(String name) {
      this.buffer.append('L');
      this.buffer.append(name);
      this.typeArgState = this.typeArgState * 2;
   }

   @Override
   public void visitInnerClassType(String name) {
      this.endTypeArguments();
      this.buffer.append('.');
      this.buffer.append(name);
      this.typeArgState = this.typeArgState * 2;
   }

   @Override
   public void visitTypeArgument() {
      if (this.typeArgState % 2 == 0) {
         this.typeArgState |= 1;
         this.buffer.append('<');
      }

      this.buffer.append('*');
   }

   @Override
   public SignatureVisitor visitTypeArgument(char wildcard) {
      if (this.typeArgState % 2 == 0) {
         this.typeArgState |= 1;
         this.buffer.append('<');
      }

      // '=' marks an exact argument and has no character of its own, while '+' and '-' are written
      // as they are.
      if (wildcard != '=') {
         this.buffer.append(wildcard);
      }

      return this;
   }

   @Override
   public void visitEnd() {
      this.endTypeArguments();
      this.buffer.append(';');
   }

   @Override
   public String toString() {
      return this.buffer.toString();
   }

   private void endFormalParameters() {
      if (this.inFormalParameters) {
         this.inFormalParameters = false;
         this.buffer.append('>');
      }
   }

   /**
    * For example, visitClassType("java/util/Map"), visitTypeArgument('='),
    * visitClassType("java/lang/String"), visitEnd, visitEnd gives
    * "Ljava/util/Map<Ljava/lang/String;>;". The inner end finds its bit clear and writes no '>',
    * while the outer end finds its bit set.
    */
   private void endTypeArguments() {
      if (this.typeArgState % 2 == 1) {
         this.buffer.append('>');
      }

      this.typeArgState /= 2;
   }
}
