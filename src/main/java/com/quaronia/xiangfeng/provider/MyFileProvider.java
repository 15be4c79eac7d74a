/*
 * Subclass of FileProvider that adds nothing to its inherited behaviour.
 */
package com.quaronia.xiangfeng.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
