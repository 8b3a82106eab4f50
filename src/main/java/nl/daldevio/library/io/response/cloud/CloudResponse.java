package nl.daldevio.library.io.response.cloud;

/**
 * The result codes that a cloud reply carries in its "error" field.
 */
public class CloudResponse {

	public enum Error {
		OK(0),
		AuthenticationFailed(1),
		InvalidSession(2),
		InvalidRequest(3),
		DatabaseError(4),
		EmailAlreadyInUse(5),
		Unknown(-1);

		private final int code;

		Error(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * A code that no constant has gives Unknown, never null.
		 */
		public static Error fromCode(int code) {
			// Codes are unique, so the first match is the only one. -1 also maps to Unknown
			// through its own code.
			for (Error error : values()) {
				if (error.code == code) {
					return error;
				}
			}
			return Unknown;
		}
	}
}
