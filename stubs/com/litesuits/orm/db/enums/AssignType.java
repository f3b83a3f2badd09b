/* Stand-in for litesuits-orm's AssignType (the library is not served): how a primary key gets its
 * value. AUTO_INCREMENT: the database assigns it on insert and the stand-in LiteOrm writes it back. */
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
